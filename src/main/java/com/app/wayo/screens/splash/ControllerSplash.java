/*
 * Keeps the attached splash view until detachView clears it; nothing else.
 */
package com.app.wayo.screens.splash;

public class ControllerSplash implements ContractSplash.Controller {

	private ContractSplash.View view;

	@Override
	public void attachView(ContractSplash.View view) {
		this.view = view;
	}

	@Override
	public void detachView() {
		this.view = null;
	}
}
