/*
 * Yes/no dialog asking the user to confirm leaving the application, using the standard popup
 * layout. newInstance attaches optional arguments, onViewCreated reads the cancelable flag from
 * them and fills in the texts and the image, and showPopUp adds the dialog to a FragmentManager.
 * The caller's listeners decide what yes and no actually do.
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
 * Popup that appears upon trying to exit the application
 */
public class ExitPopUP extends StandardPopupDialog implements PopUp {
    /**
     * Passing null is allowed and makes onViewCreated fall back to a cancelable dialog.
     */
    public static ExitPopUP newInstance(Bundle extras) {
        ExitPopUP fragment = new ExitPopUP();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // true unless the arguments explicitly carry CANCELABLE; for example, CANCELABLE=false
        // makes back presses and outside taps ignored.
        boolean isCancelable = true;
        Bundle bundle = getArguments();
        // Check if bundle is not null and include extra to set the cancellation flag
        if (bundle != null) {
            if (bundle.containsKey(PopUp.BundleParams.CANCELABLE))
                isCancelable = bundle.getBoolean(PopUp.BundleParams.CANCELABLE);
        } // else leave the default value (true)

        // The platform's yes and no strings are localized by the system.
        mPositiveButton.setText(getString(android.R.string.yes));
        mNegativeButton.setText(getString(android.R.string.no));

        mPrimaryText.setText(getString(R.string.confirm_exit));
        setCancelable(isCancelable);
        // The secondary text takes no space because it is set to GONE.
        mSecondaryText.setVisibility(View.GONE);
        mImage.loadImageResource(R.drawable.popup_logout, 0, 0);


    }

    @Override
    public void showPopUp(FragmentManager fragmentManager) {
        // The fixed tag identifies this dialog inside the FragmentManager.
        this.show(fragmentManager, "exit_popup");
    }

    @Override
    public void dismissPopUp() {
        // Delegates to DialogFragment.dismiss, which removes the fragment through its
        // FragmentManager.
        this.dismiss();
    }

    @Override
    public void setPositiveListener(PopupClickListener listener) {
        // Only a reference is held; set it before the user can tap the button.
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
