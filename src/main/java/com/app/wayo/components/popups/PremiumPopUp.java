/*
 * Dialog shown when a locked premium feature is reached. It offers a button to become premium and
 * a cancel button. Unlike the other popups, it reads no arguments, so it is always cancelable.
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
 * Popup that appears upon trying to access a locked mode in the application
 */
public class PremiumPopUp extends StandardPopupDialog implements PopUp {

	/**
	 * The extras are stored as arguments, but onViewCreated never reads them, so a CANCELABLE
	 * entry has no effect here.
	 */
	public static PremiumPopUp newInstance (Bundle extras) {
		PremiumPopUp fragment = new PremiumPopUp();
		fragment.setArguments(extras);
		return fragment;
	}

	@Override 
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) { 
	super.onViewCreated(view, savedInstanceState); 
	// Fixed at true, so back presses and outside taps always close this dialog.
	boolean isCancelable = true; 
	mPositiveButton.setText(getString(R.string.btn_be_premium)); 
	mNegativeButton.setText(getString(R.string.btn_cancel)); 
	mPrimaryText.setText(getString(R.string.historic_dialog_premium_description));
	setCancelable(isCancelable); 
	mSecondaryText.setVisibility(View.GONE); 
	// A locked-state image accompanies the premium message, and the secondary text is hidden.
	mImage.loadImageResource(R.drawable.premium_locked, 0, 0); 
	} 
	@Override public void showPopUp(FragmentManager fragmentManager) { 
	// The fixed tag identifies this dialog within the FragmentManager.
	this.show(fragmentManager, "premium_popup"); 
	} 
	@Override public void dismissPopUp() { this.dismiss(); } 

	@Override public void setPositiveListener(PopupClickListener listener) { 
	// The listener is only stored; the base class decides when to call it.
	this.positiveListener = listener; 
	} 

	@Override public void setNegativeListener(PopupClickListener listener) { 
	this.negativeListener = listener; 
	} 

	@Override public void setOnCheckedChangeListener(PopUpOncheckedChangeListener listener) {
	}
}
