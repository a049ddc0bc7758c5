/*
 * Shows a six-box code entry screen and returns the digits joined into one string. Once the
 * activity exists, it looks up the views and calls init(), which does two things: it hides the SMS
 * image while the soft keyboard seems open, and it attaches a focus-moving watcher to each box.
 * obtainData() closes the keyboard and reads the boxes in order. Every view field is set only in
 * onActivityCreated, so init(), setError and obtainData need that to have run with a non-null
 * view.
 */
package com.app.wayo.screens.welcome.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.text.Editable;
import android.text.TextWatcher;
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

public class FragmentRegisterCode extends FragmentRegister {

    CoordinatorLayout coordinatorLayout;

    RelativeLayout mainContent;

    /**
     * The six boxes hold one character each; their order input1 to input6 is the order of the
     * code.
     */
    EditText input1;

    EditText input2;

    EditText input3;

    EditText input4;

    EditText input5;

    EditText input6;

    TextView registerError;

    ImageView smsImage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passes false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_register_code, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        // getView() is null if no view was created; skipping init() then leaves every view field
        // null.
        if (view != null) {
            input1 = (EditText) view.findViewById(R.id.input_code_1);
            input2 = (EditText) view.findViewById(R.id.input_code_2);
            input3 = (EditText) view.findViewById(R.id.input_code_3);
            input4 = (EditText) view.findViewById(R.id.input_code_4);
            input5 = (EditText) view.findViewById(R.id.input_code_5);
            input6 = (EditText) view.findViewById(R.id.input_code_6);

            coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator_layout);
            mainContent = (RelativeLayout) view.findViewById(R.id.main_content);

            registerError = (TextView) view.findViewById(R.id.register_error);
            smsImage = (ImageView) view.findViewById(R.id.welcome_register_image_sms);

            // Must come after the lookups, because init() uses mainContent, smsImage and the six
            // inputs.
            init();
        }
    }

    void init() {
        mainContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    // Runs on every layout pass. When the keyboard resizes the window, mainContent
                    // shrinks while the root keeps its height. For example, a 1920px root with
                    // 1100px of content gives 820px, and at a density of 3 that is above 200dp
                    // (600px), so the image is hidden.
                    int heightDiff = mainContent.getRootView().getHeight() - mainContent.getHeight();
                    if (heightDiff > ViewUtils.dpToPx(getContext(), 200)) { // if more than 200 dp, it's probably a keyboard...
                        smsImage.setVisibility(View.GONE);
                    } else {
                        smsImage.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {

                }
            }
        });

        // Each box gets its own watcher bound to that box, so focus moves relative to the box
        // being edited.
        input1.addTextChangedListener(new CodeTextWatcher(getActivity().getApplicationContext(), input1));
        input2.addTextChangedListener(new CodeTextWatcher(getActivity().getApplicationContext(), input2));
        input3.addTextChangedListener(new CodeTextWatcher(getActivity().getApplicationContext(), input3));
        input4.addTextChangedListener(new CodeTextWatcher(getActivity().getApplicationContext(), input4));
        input5.addTextChangedListener(new CodeTextWatcher(getActivity().getApplicationContext(), input5));
        input6.addTextChangedListener(new CodeTextWatcher(getActivity().getApplicationContext(), input6));
    }

    @Override
    public void setError(String errorMsg) {
        registerError.setText(errorMsg);
    }

    @Override
    public String[] obtainData() {
        // Closes the keyboard before the code is read for submission.
        ViewUtils.hideKeyboard(input1, getActivity().getApplicationContext());
        // Returns a single element. For example, boxes holding "1","2","3","4","5","6" give
        // "123456". An empty box adds "", so the string can be shorter than six characters.
        return new String[]{
                input1.getText().toString() + input2.getText().toString() +
                        input3.getText().toString() + input4.getText().toString() +
                        input5.getText().toString() + input6.getText().toString()
        };
    }

    /**
     * Static, so it holds only the context and box it is given and no reference to the fragment.
     */
    private static class CodeTextWatcher implements TextWatcher {

        private Context context;
        private EditText editText;

        public CodeTextWatcher(Context context, EditText editText) {
            this.context = context;
            this.editText = editText;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                // One character typed into an empty box (before 0, count 1) moves focus forward.
                // One character deleted (before 1, count 0) moves focus back. Pastes and
                // replacements match neither case and leave focus where it is.
                if (before == 0 && count == 1) {
                    EditText res = (EditText) editText.focusSearch(View.FOCUS_DOWN);
                    // focusSearch returns null when nothing focusable lies in that direction, for
                    // example past the sixth box, so the keyboard is closed instead.
                    if (res == null) {
                        ViewUtils.hideKeyboard(editText, context);
                    } else {
                        res.requestFocus();
                    }
                } else if (before == 1 && count == 0) {
                    EditText res = (EditText) editText.focusSearch(View.FOCUS_UP);
                    if (res == null) {
                        ViewUtils.hideKeyboard(editText, context);
                    } else {
                        res.requestFocus();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void afterTextChanged(Editable s) {
        }
    }

}
