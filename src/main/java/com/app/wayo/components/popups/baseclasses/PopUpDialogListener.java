/*
 * Callback pair for the two buttons of a popup dialog.
 */
package com.app.wayo.components.popups.baseclasses;

public interface PopUpDialogListener {
    void onPositiveButtonClick();
    void onNegativeButtonClick();
}
