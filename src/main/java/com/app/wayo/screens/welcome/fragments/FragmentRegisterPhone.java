/*
 * Shows the phone step: a tappable country dial-code label plus a number field. After the activity
 * is created, it looks up the views, sets itself as the label's click listener and calls init(),
 * which hides the image while the keyboard seems open. Tapping the label opens a country picker
 * whose selection writes the dial code back into the label. obtainData() returns the code and the
 * number as two strings.
 */
package com.app.wayo.screens.welcome.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.wayo.R;
import com.app.wayo.components.popups.CountryPicker;
import com.app.wayo.utils.ViewUtils;
import com.mukesh.countrypicker.interfaces.CountryPickerListener;

public class FragmentRegisterPhone extends FragmentRegister implements View.OnClickListener {

    CoordinatorLayout coordinatorLayout;

    RelativeLayout mainContent;

    TextView loginCountryCode;

    TextView registerError;

    EditText loginPhone;

    ImageView registerImage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_phone, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        if (view != null) {
            coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator_layout);
            mainContent = (RelativeLayout) view.findViewById(R.id.main_content);
            loginCountryCode = (TextView) view.findViewById(R.id.login_country_code);
            registerError = (TextView) view.findViewById(R.id.register_error);
            loginPhone = (EditText) view.findViewById(R.id.login_phone);
            registerImage = (ImageView) view.findViewById(R.id.welcome_register_image_phone);
            // The fragment itself handles clicks, and onClick dispatches on the view id.
            loginCountryCode.setOnClickListener(this);

            init();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the country code label is registered here, so other ids do nothing.
        switch (v.getId()) {
            case R.id.login_country_code:
                countryPickerClick();
                break;
        }
    }

    void init() {
        mainContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    // Same keyboard check as the other steps: a drop of more than 200dp in content
                    // height relative to the root hides the image.
                    int heightDiff = mainContent.getRootView().getHeight() - mainContent.getHeight();
                    if (heightDiff > ViewUtils.dpToPx(getContext(), 200)) { // if more than 200 dp, it's probably a keyboard...
                        registerImage.setVisibility(View.GONE);
                    } else {
                        registerImage.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    void countryPickerClick() {
        try {
            // A fresh picker is made on each tap. It is final so the listener below can dismiss
            // it.
            final CountryPicker picker = CountryPicker.newInstance("Select Country");
            picker.setListener(new CountryPickerListener() {
                @Override
                public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                    // Only the dial code is kept; the name, ISO code and flag are ignored.
                    loginCountryCode.setText(dialCode);
                    try {
                        // dismiss can throw IllegalStateException if the fragment state was
                        // already saved; it is logged and the label keeps its new text.
                        picker.dismiss();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Shown with the fragment's own manager under a fixed tag. An IllegalStateException,
            // e.g. after state is saved, is logged and no picker appears.
            picker.show(getFragmentManager(), "COUNTRY_PICKER");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String[] obtainData() {
        // Unlike the reads below, this call is not guarded, so a null activity throws before any
        // data is read.
        ViewUtils.hideKeyboard(loginPhone, getActivity().getApplicationContext());
        String[] data;
        try {
            // Index 0 is the dial-code label text and index 1 is the typed number. If reading
            // fails, both entries become "".
            data = new String[]{loginCountryCode.getText().toString(), loginPhone.getText().toString()};
        } catch (Exception e) {
            e.printStackTrace();
            data = new String[]{"", ""};
        }

        return data;
    }

    @Override
    public void setError(String errorMsg) {
        registerError.setText(errorMsg);
    }
}
