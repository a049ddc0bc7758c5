/*
 * Static helpers shared across screens: white-text snackbars, relative "time ago" labels built
 * from plural resources, locale naming and switching, GPS distance and interval thresholds read
 * from stored preference indexes, keyboard hiding and great-circle distance. The class holds no
 * fields. Methods taking a Context read resources or build a fresh SharedPreferencesManager on
 * each call. Locale work is split: changeLocale only stores the code, while setLanguage applies a
 * Locale to the process default and to the resources configuration.
 */
package com.app.wayo.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Criteria;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.app.wayo.R;
import com.app.wayo.screens.splash.ActivitySplash;
import com.google.android.gms.location.LocationRequest;

import java.util.Date;
import java.util.Locale;

public class Utils {

    /**
     * Shows a snackbar on the given layout for the given duration with its text forced to white. A
     * null layout does nothing. An IllegalStateException from building or showing it is caught and
     * printed, so the caller carries on.
     */
    public static void showSnackBar(CoordinatorLayout coordinatorLayout, String message, int time) {

        if (coordinatorLayout != null) {

            try {
                Snackbar snackBar = Snackbar.make(
                        coordinatorLayout,
                        message,
                        time
                );
                TextView txt = (TextView) snackBar.getView().findViewById(R.id.snackbar_text);
                txt.setTextColor(Color.WHITE);

                snackBar.show();
            }
            catch(IllegalStateException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Shows an indefinite snackbar with a red action that runs the listener. It returns the shown
     * snackbar so the caller can dismiss it later, or null when the layout is null or showing
     * failed.
     */
    public static Snackbar showSnackBar(CoordinatorLayout coordinatorLayout, String message, String action, View.OnClickListener listener) {

        Snackbar snackBar = null;
        if(coordinatorLayout != null){

            try{

                snackBar = Snackbar.make(
                        coordinatorLayout,
                        message,
                        Snackbar.LENGTH_INDEFINITE
                ).setAction(action,
                        listener);
                snackBar.setActionTextColor(Color.RED);
                TextView txt = (TextView) snackBar.getView().findViewById(R.id.snackbar_text);
                txt.setTextColor(Color.WHITE);

                snackBar.show();
            }
            catch(IllegalStateException e){
                e.printStackTrace();
                // Nulled so the caller can tell it failed and never holds a snackbar that was not
                // shown.
                snackBar = null;
            }

        }
        return snackBar;

    }

    /**
     * Turns the age of savedDate (epoch millis) into a localized label using the largest unit
     * reached: seconds under 60, then minutes, hours, days, weeks below 30 days, months of 30 days
     * and years of 364 days. Counts are truncated; e.g. saved 5400 s ago gives 90 minutes, then 1
     * hour, so the hours plural with 1. A savedDate in the future makes seconds negative and lands
     * in the seconds branch.
     */
    public static String getTimeString(Context context, long savedDate){

        String timeSent = "";
        Date sDate = new Date();
        long seconds = (((sDate.getTime()) - savedDate)/ 1000);
        if (seconds >= 60)
        {
            long minutes = (seconds/60);
            if (minutes >= 60)
            {
                long hours = (minutes/60);
                if (hours >=24) {
                    long days = (hours/24);
                    if (days >= 7) {
                        // weeks is used only when days is 7 to 29; from 30 days on, the month or
                        // year branch wins.
                        long weeks = days/7;
                        if (days >= 30) {
                            long months = days/30;
                            if (days >= 364) {
                                long years = days/364;
                                // The count is passed twice: cast to int to pick the plural form,
                                // and as the format argument for the text.
                                timeSent = context.getResources().getQuantityString(R.plurals.years, (int) years, years);
                            } else {
                                timeSent = context.getResources().getQuantityString(R.plurals.months, (int) months, months);
                            }
                        } else {
                            timeSent = context.getResources().getQuantityString(R.plurals.weeks, (int) weeks, weeks);
                        }
                    } else {
                        timeSent = context.getResources().getQuantityString(R.plurals.days, (int) days, days);
                    }
                } else {
                    timeSent = context.getResources().getQuantityString(R.plurals.hours, (int) hours, hours);
                }
            }
            else {
                timeSent = context.getResources().getQuantityString(R.plurals.minutes, (int) minutes, minutes);
            }
        }
        else
        {
            timeSent = context.getResources().getQuantityString(R.plurals.seconds, (int) seconds, seconds);
        }
        return timeSent;
    }

    /*
     * Navigation
     */
    public static void goToLoginTokenExpired(Activity activity, Context context) {

        SharedPreferencesManager prefsManager = new SharedPreferencesManager(context);

        // go back to the splash screen, started from the activity: the application context can
        // start no activity outside a new task
        Intent intent = new Intent(context, ActivitySplash.class);
        // The splash screen is started from the calling activity, which is then finished so it
        // leaves the back stack.
        activity.startActivity(intent);
        activity.finish();

    }

    /**
     * Maps a two-letter language code to its display-name string. Null or empty uses the device's
     * default language, and any code outside the thirteen listed falls back to the English name.
     */
    public static String getLocaleName(Context context, String locale) {
        if(StringUtils.isEmptyOrNull(locale)) locale = Locale.getDefault().getLanguage();
        return locale.equals("ar") ? context.getString(R.string.locale_ar) :
                locale.equals("ca") ? context.getString(R.string.locale_ca) :
                locale.equals("de") ? context.getString(R.string.locale_de) :
                locale.equals("en") ? context.getString(R.string.locale_en) :
                locale.equals("es") ? context.getString(R.string.locale_es) :
                locale.equals("fr") ? context.getString(R.string.locale_fr) :
                locale.equals("hi") ? context.getString(R.string.locale_hi) :
                locale.equals("it") ? context.getString(R.string.locale_it) :
                locale.equals("ja") ? context.getString(R.string.locale_ja) :
                locale.equals("ko") ? context.getString(R.string.locale_ko) :
                locale.equals("pt") ? context.getString(R.string.locale_pt) :
                locale.equals("ru") ? context.getString(R.string.locale_ru) :
                locale.equals("zh") ? context.getString(R.string.locale_zh) :
                context.getString(R.string.locale_en);
    }

    /**
     * Converts old {@link Criteria} POWER_* constants into the
     * {@link com.google.android.gms.location.LocationRequest} PRIORITY_*
     * constants used by play services.
     */
    public static int migrateLocationRequestPriorityConstants(int priority) {
        // Criteria POWER_HIGH, MEDIUM and LOW map to the Play services priority of matching cost;
        // any other value is returned unchanged.
        switch (priority) {
            case Criteria.POWER_HIGH:
                return LocationRequest.PRIORITY_HIGH_ACCURACY;

            case Criteria.POWER_MEDIUM:
                return LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;

            case Criteria.POWER_LOW:
                return LocationRequest.PRIORITY_LOW_POWER;
        }
        return priority;
    }
    
    /**
     * Only stores the code under shared_preferences_locale; nothing here updates the running
     * configuration, which setLanguage does.
     */
    public static void changeLocale(Context context, String locale) {

        SharedPreferencesManager prefsManager = new SharedPreferencesManager(context);
        
        prefsManager.writeIntoPreferences(
                          new String[]{"shared_preferences_locale"},
                          new String[]{locale});
    }

    /**
     * Sets the JVM default locale and pushes a new Configuration carrying that locale into the
     * context's resources, so strings loaded from them afterwards use it. From API 24 (N) the
     * locale goes through setLocale; below that it goes through the deprecated locale field.
     */
    public static void setLanguage(Context context, final String lang) {
        final Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);

        Configuration config = new Configuration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setSystemLocale(config, myLocale);
        } else {
            setSystemLocaleLegacy(config, myLocale);
        }
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    @SuppressWarnings("deprecation")
    public static void setSystemLocaleLegacy(Configuration config, final Locale locale){
        config.locale = locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static void setSystemLocale(Configuration config, final Locale locale){
        config.setLocale(locale);
    }

    /**
     * Converts the stored distance index into a threshold: 1 to 7 give 10, 30, 50, 100, 200, 500
     * and 1000. An unknown index keeps 30, which is also what the default index 2 gives, so a
     * missing key and a bad value agree.
     */
    public static int getMinDistanceByPreferences(Context context) {

        int minDistance = 30;

        SharedPreferencesManager prefsManager = new SharedPreferencesManager(context);

        int valueSelected;
        try {
            valueSelected = prefsManager.readIntPreference(
                    "shared_preferences_gps_distance", 2);
        }
        catch(ClassCastException e) {

            prefsManager.clearPreference(new String[] {
                    "shared_preferences_gps_interval",
                    "shared_preferences_gps_distance"
            });
            prefsManager.writeIntoPreferences(
                    "shared_preferences_gps_interval", 5);
            prefsManager.writeIntoPreferences(
                    "shared_preferences_gps_distance", 2);
            valueSelected = 2;
        }

        if (valueSelected == 1) minDistance = 10;
        else if (valueSelected == 2) minDistance = 30;
        else if (valueSelected == 3) minDistance = 50;
        else if (valueSelected == 4) minDistance = 100;
        else if (valueSelected == 5) minDistance = 200;
        else if (valueSelected == 6) minDistance = 500;
        else if (valueSelected == 7) minDistance = 1000;

        return minDistance;
    }
    
    /**
     * Same scheme for the interval: indexes 1 to 13 give 3000 up to 86400000. The default index 5
     * and any unknown index both give 60000; e.g. index 8 returns 900000.
     */
    public static int getMinIntervalByPreferences(Context context) {

        int minInterval = 60000;

        SharedPreferencesManager prefsManager = new SharedPreferencesManager(context);
        
        int valueSelected;
        try {
            valueSelected = prefsManager.readIntPreference(
                    "shared_preferences_gps_interval", 5);
        }
        catch(ClassCastException e) {

            prefsManager.clearPreference(new String[] {
                    "shared_preferences_gps_interval",
                    "shared_preferences_gps_distance"
            });
            prefsManager.writeIntoPreferences(
                    "shared_preferences_gps_interval", 5);
            prefsManager.writeIntoPreferences(
                    "shared_preferences_gps_distance", 2);
            valueSelected = 5;
        }

        if (valueSelected == 1) minInterval = 3000;
        else if (valueSelected == 2) minInterval = 5000;
        else if (valueSelected == 3) minInterval = 15000;
        else if (valueSelected == 4) minInterval = 30000;
        else if (valueSelected == 5) minInterval = 60000;
        else if (valueSelected == 6) minInterval = 180000;
        else if (valueSelected == 7) minInterval = 300000;
        else if (valueSelected == 8) minInterval = 900000;
        else if (valueSelected == 9) minInterval = 1800000;
        else if (valueSelected == 10) minInterval = 3600000;
        else if (valueSelected == 11) minInterval = 10800000;
        else if (valueSelected == 12) minInterval = 18000000;
        else if (valueSelected == 13) minInterval = 86400000;

        return minInterval;
    }

    public static void writeLog(Context context, String text){
        Log.i("Utils", text);
    }

    /**
     * Hides the soft keyboard for the window that holds editText, using that view's window token.
     */
    public static void hideKeyboard(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Great-circle distance between two degree coordinates by the haversine formula, on a sphere
     * of radius 6376.5 km, returned in metres. E.g. (0,0) to (0,1): dLongitude is 0.017453 rad, c
     * is 0.017453, and 6376.5 × 0.017453 ≈ 111.29 km, so about 111290.
     */
    public static double calcDist(double lat1, double lon1, double lat2, double lon2) {
        double dDistance = Double.MIN_VALUE;
        double dLat1InRad = lat1 * (Math.PI / 180);
        double dLong1InRad = lon1 * (Math.PI / 180);
        double dLat2InRad = lat2 * (Math.PI / 180);
        double dLong2InRad = lon2 * (Math.PI / 180);
        double dLongitude = dLong2InRad - dLong1InRad;
        double dLatitude = dLat2InRad - dLat1InRad;
        // a is the haversine of the central angle; c = 2·asin(√a) recovers that angle in radians.
        double a = Math.pow(Math.sin(dLatitude / 2), 2) + Math.cos(dLat1InRad) * Math.cos(dLat2InRad) * Math.pow(Math.sin(dLongitude / 2), 2);
        double c = 2 * Math.asin(Math.sqrt(a));
        Double kEarthRadiusKms = 6376.5;
        dDistance = kEarthRadiusKms * c;
        return (dDistance*1000);
    }
}
