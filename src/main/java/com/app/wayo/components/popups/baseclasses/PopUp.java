/*
 * Defines the contract every popup dialog offers its callers: show it through a FragmentManager,
 * dismiss it, and register positive, negative and checked-change callbacks. Nested helpers supply
 * the Bundle keys that popups read their arguments from and the Type values that PopUpFactory
 * switches on. A sizing routine applies square or landscape image dimensions to LinearLayout
 * params.
 */
package com.app.wayo.components.popups.baseclasses;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.widget.LinearLayout;

import com.app.wayo.R;

public interface PopUp {
    void showPopUp(FragmentManager fm);
    void dismissPopUp();
    void setPositiveListener(PopupClickListener listener);
    void setNegativeListener(PopupClickListener listener);
    void setOnCheckedChangeListener(PopUpOncheckedChangeListener listener);

    /**
     * Keys shared by the code that fills a popup's argument Bundle and the popup that reads it;
     * both sides must use the same constant for a value to arrive.
     */
    class BundleParams {
        public static final String USER_NAME = "param0";
        public static final String PHONE = "param1";
        public static final String GROUP = "param2";
        public static final String CANCELABLE = "param10";
        public static final String CREDITS = "param11";
        public static final String TEXT = "param12";
        public static final String SECONDARY_TEXT = "param13";
        public static final String AVATAR = "param14";
        public static final String ICON = "param15";
        public static final String AVAILABLE_CREDITS = "param16";
    }

    /**
     * Each value has one case in PopUpFactory.create; a value added here without a case there
     * makes create return null.
     */
    enum Type {
        UPDATE_OPTIONAL,
        UPDATE_MANDATORY,
        EXIT,
        BATTERY_SAVING_MODE,
        DELETE_PLACE,
        PLACE_CREATED,
        PLACE_NOT_CREATED,
        PREMIUM_POPUP
    }

    enum ImageType {
        LANDSCAPE,
        SQUARE
    }

    class ImageParams {
        /**
         * Changes and returns the same params object, setting width and height from dimension
         * resources cut down to whole pixels, so 120.7px becomes 120; other fields of params stay
         * as they were, and a null type throws NullPointerException at the switch.
         */
        public static LinearLayout.LayoutParams getParams(LinearLayout.LayoutParams params, Context context, ImageType type) {
            int size;
            int height;
            int width;
            switch (type) {
                case SQUARE:
                    size = (int) context.getResources().getDimension(R.dimen.popup_dialog_image_square_size);
                    params.width = size;
                    params.height = size;
                    break;

                case LANDSCAPE:
                    width = (int) context.getResources().getDimension(R.dimen.popup_dialog_image_landscape_width);
                    height = (int) context.getResources().getDimension(R.dimen.popup_dialog_image_landscape_height);
                    params.width = width;
                    params.height = height;
                    break;
            }
            return  params;
        }
    }
}
