/*
 * Single-button notice shown after a place has been created. It is built with newInstance and
 * configured in onViewCreated, where the negative button and the spacer are hidden and the
 * remaining OK button is re-centred. showPopUp and dismissPopUp wrap the DialogFragment show and
 * dismiss calls.
 */
package com.app.wayo.components.popups;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.app.wayo.R;
import com.app.wayo.components.popups.baseclasses.PopUp;
import com.app.wayo.components.popups.baseclasses.PopUpOncheckedChangeListener;
import com.app.wayo.components.popups.baseclasses.PopupClickListener;
import com.app.wayo.components.popups.baseclasses.StandardPopupDialog;

/**
 * A Popup that shows when places is created succesfully.
 */
public class PlaceCreatedPopup extends StandardPopupDialog implements PopUp {

    /**
     * Arguments are kept across fragment recreation; null is tolerated and means cancelable.
     */
    public static PlaceCreatedPopup newInstance (Bundle extras) {
        PlaceCreatedPopup fragment = new PlaceCreatedPopup();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads the optional CANCELABLE argument; if it is missing, the dialog stays cancelable.
        boolean isCancelable = true;
        if (getArguments() != null) {
            if (getArguments().containsKey(PopUp.BundleParams.CANCELABLE))
                isCancelable = getArguments().getBoolean(PopUp.BundleParams.CANCELABLE);
        }
        // setText is given the resource id directly, so the TextView resolves the string itself.
        mPrimaryText.setText(R.string.place_created);
        mSecondaryText.setVisibility(View.GONE);
        setCancelable(isCancelable);
        mImage.loadImageResource(R.drawable.marker_place, 0, 0);
        mPositiveButton.setText(getString(android. R.string.ok));
        // With the negative button and the spacer GONE, a single OK button remains and the hidden
        // views take up no room.
        mNegativeButton.setVisibility(View.GONE);
        space.setVisibility(View.GONE);
        // The cast requires the button's parent to be a RelativeLayout; with any other parent it
        // throws ClassCastException.
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) mPositiveButton.getLayoutParams();
        // Adds horizontal centring to the existing params without clearing their other rules.
        // Setting the params back makes the button lay out again with the new rule.
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mPositiveButton.setLayoutParams(layoutParams);
    }

    @Override
    public void showPopUp(FragmentManager fragmentManager) {
        this.show(fragmentManager, "place_created_popup");
    }

    @Override
    public void dismissPopUp() {
        this.dismiss();
    }

    @Override
    public void setPositiveListener(PopupClickListener listener) {
        this.positiveListener = listener;
    }

    @Override
    public void setNegativeListener(PopupClickListener listener) {
        // The negative button is hidden, yet a negative listener can still be stored.
        this.negativeListener = listener;
    }

    @Override
    public void setOnCheckedChangeListener(PopUpOncheckedChangeListener listener) {

    }
}
