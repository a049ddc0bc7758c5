/*
 * View helpers: a centered transparent progress dialog, dp-to-pixel conversion, a camera target
 * shifted vertically on screen, battery level icons, keyboard hiding and a color that moves
 * through the day. The methods share no state; calcOffsetCamera uses dpToPx for its fixed 100 dp
 * shift.
 */
package com.app.wayo.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.app.wayo.R;
import com.app.wayo.components.layout.CustomProgressDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;

public class ViewUtils {

    /**
     * Builds a non-cancelable progress dialog with a transparent, centered window. show is called
     * before setContentView, and an exception from show is caught so the configured dialog is
     * still returned.
     */
    public static CustomProgressDialog customProgresDialog(Context context) {
        CustomProgressDialog dialog = new CustomProgressDialog(context);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        try{
            dialog.show();
        }
        catch(Exception e){

        }
        dialog.setContentView(R.layout.progress_bar_custom);
        dialog.setCancelable(false);
        return dialog;
    }

    public static int dpToPx(Context context, double dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before truncation rounds positive results to the nearest pixel; e.g. 100 dp
        // at density 2.625 gives 262.5 + 0.5 = 263.
        return (int) ((dp * displayMetrics.density) + 0.5);
    }

    /**
     * Projects the coordinate to screen pixels with the map's current projection. It moves the
     * point 100 dp down when bottom is true, or up otherwise, then converts it back. The result
     * therefore depends on the current zoom and camera.
     */
    public static LatLng calcOffsetCamera(Context context,
                                          GoogleMap mapView, boolean bottom,
                                          double latitude,
                                          double longitude) {
        LatLng origin = new LatLng(latitude, longitude);
        Projection projection = mapView.getProjection();
        int offsetX = 0;
        Point POI = projection.toScreenLocation(origin);
        POI.offset(offsetX, 0);

        if (bottom) {
            int offset = ViewUtils.dpToPx(context, 100);
            POI.offset(0, offset);
        } else {
            int offset = -ViewUtils.dpToPx(context, 100);
            POI.offset(0, offset);
        }
        return projection.fromScreenLocation(POI);
    }

    /**
     * Picks one of five icons by rounding the level to the nearest quarter: up to 12 is empty, 13
     * to 37 is a quarter, up to 62 is half, up to 87 is three quarters, and above that is full.
     * E.g. 50 gives the half icon.
     */
    public static int getBatteryImage(int level) {
        if (level <= 12) {
            return R.drawable.ic_battery_0;
        } else if (level > 12 && level <= 37) {
            return R.drawable.ic_battery_25;
        } else if (level > 37 && level <= 62) {
            return R.drawable.ic_battery_50;
        } else if (level > 62 && level <= 87) {
            return R.drawable.ic_battery_75;
        } else {
            return R.drawable.ic_battery_100;
        }
    }

    public static void hideKeyboard(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Blends linearly from the first color at midnight toward the second as the local time of day
     * advances, weighted by minutes since midnight over 1440. At 12:00, red is 255 + (194 − 255) ×
     * 0.5 = 224.5, truncated to 224, and green is 197 − 88 = 109.
     */
    public static int getColorByTime(long time) {
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(time);
        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = mCalendar.get(Calendar.MINUTE);
        int timeInMinutes = hour*60+minute;
        int initRed = Color.red(0xFFFFC500);    // red    = 255
        int initGreen = Color.green(0xFFFFC500);  // green  = 197
        int initBlue = Color.blue(0xFFFFC500);   // blue   =   0

        int endRed = Color.red(0xFFC21500);    // red    = 194
        int endGreen = Color.green(0xFFC21500);  // green  =  21
        int endBlue = Color.blue(0xFFC21500);   // blue   =   0

        float currentRed = initRed + ((endRed - initRed) * (timeInMinutes/1440f));
        float currentGreen = initGreen + ((endGreen - initGreen) * (timeInMinutes/1440f));
        float currentBlue = initBlue + ((endBlue - initBlue) * (timeInMinutes/1440f));

        int intColor = Color.rgb((int) currentRed, (int) currentGreen, (int) currentBlue);


        return intColor;
    }

}
