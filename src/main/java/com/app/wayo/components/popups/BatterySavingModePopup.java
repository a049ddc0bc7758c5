/*
 * Confirmation dialog for turning on battery saving mode, built on the shared standard popup
 * layout. A caller creates it with newInstance, optionally passing a cancelable flag in the
 * arguments, registers click listeners, and then calls showPopUp. Once the view exists,
 * onViewCreated fills in the button labels, the message and the image.
 */
package com.app.wayo.components.popups;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.app.wayo.R;
import com.app.wayo.components.popups.baseclasses.PopUp;
import com.app.wayo.components.popups.baseclasses.PopUpOncheckedChangeListener;
import com.app.wayo.components.popups.baseclasses.PopupClickListener;
import com.app.wayo.components.popups.baseclasses.StandardPopupDialog;

/**
 * Popup that appears upon trying to enable Battery save mode
 */
public class BatterySavingModePopup extends StandardPopupDialog implements PopUp {

    /**
     * Extras are stored as fragment arguments rather than fields because Android keeps arguments
     * when it recreates the fragment. A null bundle is accepted and leaves the dialog cancelable.
     */
    public static BatterySavingModePopup newInstance (Bundle extras) {
        BatterySavingModePopup fragment = new BatterySavingModePopup();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Defaults to cancelable, and only an explicit CANCELABLE entry overrides it. For example,
        // arguments with CANCELABLE=false stop back presses and outside taps from closing the
        // dialog, while a null bundle or one without the key keeps true.
        boolean isCancelable = true;
        if (getArguments() != null) {
            if (getArguments().containsKey(PopUp.BundleParams.CANCELABLE))
                isCancelable = getArguments().getBoolean(PopUp.BundleParams.CANCELABLE);
        }
        setCancelable(isCancelable);
        // The widgets come from the base class and are filled only after super.onViewCreated has
        // returned.
        mPositiveButton.setText(getString(R.string.save_battery_settings));
        mNegativeButton.setText(getString(R.string.btn_cancel));
        mPrimaryText.setText(getString(R.string.save_battery_description));
        // Only the primary message is shown, and GONE removes the secondary line from the layout
        // instead of leaving an empty gap.
        mSecondaryText.setVisibility(View.GONE);
        mImage.loadImageResource(R.drawable.popup_battery_save_check, 0, 0);

    }

    @Override
    public void showPopUp(FragmentManager fragmentManager) {
        // The tag lets the FragmentManager look this dialog up by name later.
        this.show(fragmentManager, "battery_saving_mode");
    }

    @Override
    public void dismissPopUp() {
        this.dismiss();
    }

    @Override
    public void setPositiveListener(PopupClickListener listener) {
        // Stored in the inherited field; this class never invokes it itself.
        this.positiveListener = listener;
    }

    @Override
    public void setNegativeListener(PopupClickListener listener) {
        this.negativeListener = listener;
    }

    @Override
    public void setOnCheckedChangeListener(PopUpOncheckedChangeListener listener) {

    }

}
