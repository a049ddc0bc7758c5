/*
 * Holds the attached welcome view reference, set by attachView and cleared to null by detachView.
 */
package com.app.wayo.screens.welcome;

public class ControllerWelcome implements ContractWelcome.Controller {
    private ContractWelcome.View view;

    @Override
    public void attachView(ContractWelcome.View view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }
}
