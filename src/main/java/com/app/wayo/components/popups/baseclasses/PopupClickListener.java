/*
 * Click callback that also hands over the dialog, so handlers can dismiss it.
 */
package com.app.wayo.components.popups.baseclasses;

import android.support.v4.app.DialogFragment;
import android.view.View;

public interface PopupClickListener {
    void onClick(View view, DialogFragment fragment);

}
