/*
 * Callback that passes a popup's new checked state to its owner.
 */
package com.app.wayo.components.popups.baseclasses;

public interface PopUpOncheckedChangeListener {
    void onCheckedChange(boolean isChecked);
}
