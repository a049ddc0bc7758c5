/*
 * Base DialogFragment for the standard popups: it builds a dialog without a title, inflates the
 * shared popup_default layout and binds its image, texts, buttons and spacer to public fields. On
 * resume it sizes the window. Button taps go to positiveListener or negativeListener with this
 * fragment passed along, and a listener left null makes the tap do nothing. The view fields are
 * set only once onViewCreated has run, so code that touches them earlier sees null.
 */
package com.app.wayo.components.popups.baseclasses;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.Space;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.app.wayo.R;
import com.app.wayo.components.images.CachedImageView;

public class StandardPopupDialog extends DialogFragment {

    public CachedImageView mImage;
    public TextView mPrimaryText;
    public TextView mSecondaryText;
    public Button mPositiveButton;
    public Button mNegativeButton;
    public Space space;
    public PopupClickListener positiveListener;
    public PopupClickListener negativeListener;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature must be requested on the window before the dialog's content is set,
        // which is why it is done here and not in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment places the returned view in its dialog
        // itself.
        View view = inflater.inflate(R.layout.popup_default, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        int width = (int) getActivity().getResources().getDimension(R.dimen.popup_dialog_width);
        int height = (int) getActivity().getResources().getDimension(R.dimen.popup_dialog_height);

        // The width comes from the popup_dialog_width dimension while the height follows the
        // content; this is done in onResume, once the dialog window exists and is being shown.
        getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        // A transparent window background lets the layout's own background show in place of the
        // default dialog background.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mImage = (CachedImageView) view.findViewById(R.id.popup_image);
        mPrimaryText = (TextView) view.findViewById(R.id.popup_primary_text);
        mSecondaryText = (TextView) view.findViewById(R.id.popup_secondary_text);
        mPositiveButton = (Button)view.findViewById(R.id.popup_positive_button);
        mNegativeButton = (Button) view.findViewById(R.id.popup_negative_button);
        space = (Space) view.findViewById(R.id.center_space);

        // The listener fields are read at click time, not when the view is bound, so setting
        // positiveListener or negativeListener after the view is created still takes effect.
        mPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (positiveListener != null) {
                    positiveListener.onClick(view, StandardPopupDialog.this);
                }
            }
        });

        mNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (negativeListener != null) {
                    negativeListener.onClick(view, StandardPopupDialog.this);
                }
            }
        });
    }
}
