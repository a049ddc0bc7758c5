/*
 * Shows the name-entry step and returns the typed name. After the activity is created, it looks up
 * the views and calls init(), which hides the header image while the soft keyboard appears open.
 * obtainData() reads the name and then tries to close the keyboard. setError writes into the error
 * text view. Both methods depend on the views found in onActivityCreated.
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
import com.app.wayo.utils.ViewUtils;

public class FragmentRegisterName extends FragmentRegister {

    CoordinatorLayout coordinatorLayout;

    RelativeLayout mainContent;

    EditText registerName;

    TextView registerError;

    ImageView registerImage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_name, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        // With no view, the fields stay null and init() is not called.
        if (view != null) {
            coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator_layout);
            mainContent = (RelativeLayout) view.findViewById(R.id.main_content);
            registerName = (EditText) view.findViewById(R.id.register_name);
            registerError = (TextView) view.findViewById(R.id.register_error);
            registerImage = (ImageView) view.findViewById(R.id.welcome_register_name);

            init();
        }
    }

    void init() {
        mainContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    // Root height minus content height grows when the keyboard shrinks the window.
                    // Above 200dp the image is hidden to give room to the input, and below that it
                    // is shown again.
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

    @Override
    public String[] obtainData() {
        // The text is read before hiding the keyboard, so a failure while hiding cannot lose it.
        String name = registerName.getText().toString();
        try {
            ViewUtils.hideKeyboard(registerName, getActivity().getApplicationContext());
        } catch(NullPointerException e) {
            e.printStackTrace();
        }
        // One-element result: index 0 is the name, possibly "".
        return new String[]{name};
    }

    @Override
    public void setError(String errorMsg) {
        registerError.setText(errorMsg);
    }
}
