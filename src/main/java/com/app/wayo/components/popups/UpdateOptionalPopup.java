/*
 * Dialog shown when a non-critical update is available, offering an update-now button and an
 * update-later button on the standard popup layout. newInstance attaches optional arguments,
 * onViewCreated reads the cancelable flag from them and sets the texts and the image, and the
 * caller's listeners decide what each button does. showPopUp and dismissPopUp wrap the
 * DialogFragment show and dismiss calls.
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
 * Popup that appears when a non critical update is available
 */
public class UpdateOptionalPopup extends StandardPopupDialog implements PopUp {

	/**
	 * Arguments are kept across fragment recreation; null means no override, so the dialog is
	 * cancelable.
	 */
	public static UpdateOptionalPopup newInstance (Bundle extras) {
		UpdateOptionalPopup fragment = new UpdateOptionalPopup();
		fragment.setArguments(extras);
		return fragment;
	}

	@Override 
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState); 

		// For example, a bundle with CANCELABLE=false makes the dialog ignore back presses and
		// outside taps, while no bundle leaves it dismissable.
		boolean isCancelable = true; 

		Bundle bundle = getArguments();
		// Check if bundle is not null and include extra to set the cancellation flag 
		if (bundle != null) {
			if (bundle.containsKey(PopUp.BundleParams.CANCELABLE))
				isCancelable = bundle.getBoolean(PopUp.BundleParams.CANCELABLE); 
		} // else leave the default value (true)

		mPositiveButton.setText(getString(R.string.update_now_btn));
		// The negative button lets the user postpone the update rather than exit.
		mNegativeButton.setText(getString(R.string.update_later_btn));

		mPrimaryText.setText(getString(R.string.update_recommend)); 
		setCancelable(isCancelable); 
		// The secondary text is GONE, so only the recommendation message shows.
		mSecondaryText.setVisibility(View.GONE); 
		mImage.loadImageResource(R.drawable.popup_update, 0, 0); 
	}

	@Override
	public void showPopUp(FragmentManager fragmentManager) { 
		// Shown under a tag distinct from the mandatory update popup's tag.
		this.show(fragmentManager, "update_optional_popup"); 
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
		// Kept in the inherited field for the base class to use.
		this.negativeListener = listener; 
	}

	@Override 
	public void setOnCheckedChangeListener(PopUpOncheckedChangeListener listener) {
	
	}
}
