/*
 * Yes/no confirmation dialog that asks before a place is deleted, using the standard popup layout.
 * The caller builds it through newInstance with optional arguments, attaches positive and negative
 * listeners, and shows it with showPopUp. Its content is applied in onViewCreated, after the base
 * class has set up its view. No deletion happens here; the class only stores the callbacks the
 * caller supplies.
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
 * A dialog that Conformation about place delete.
 */
public class DeletePlacePopUp extends StandardPopupDialog implements PopUp {

    /**
     * Arguments survive fragment recreation, so the cancelable flag stays the same after a
     * configuration change.
     */
    public static DeletePlacePopUp newInstance(Bundle extras) {
        DeletePlacePopUp fragment = new DeletePlacePopUp();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Worked cases: a bundle holding CANCELABLE=false yields false, while an empty bundle
        // yields true.
        boolean isCancelable = true;
        Bundle bundle = getArguments();
        // Check if bundle is not null and include extra to set the cancellation flag
        if (bundle != null) {
            if (bundle.containsKey(PopUp.BundleParams.CANCELABLE))
                isCancelable = bundle.getBoolean(PopUp.BundleParams.CANCELABLE);
        } // else leave the default value (true)

        // Uses the platform's localized yes and no strings instead of app resources.
        mPositiveButton.setText(getString(android.R.string.yes));
        mNegativeButton.setText(getString(android.R.string.no));

        mPrimaryText.setText(R.string.delete_place_dialog_message);
        // setCancelable controls the fragment's Dialog, so with false neither a back press nor an
        // outside tap dismisses it.
        setCancelable(isCancelable);
        mSecondaryText.setVisibility(View.GONE);
        mImage.loadImageResource(R.drawable.icon_delet_place, 0, 0);
    }

    @Override
    public void showPopUp(FragmentManager fragmentManager) {
        // Shown under a fixed tag so the FragmentManager can find this instance again.
        this.show(fragmentManager, "delete_place_popup");
    }

    @Override
    public void dismissPopUp() {
        this.dismiss();
    }

    @Override
    public void setPositiveListener(PopupClickListener listener) {
        // Only the reference is kept here; the base class decides when it fires.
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
