/*
 * Persists the chosen language code in the private preferences file wayogps.data under the key
 * language, and applies it to the app's resources. Reads fall back to the device language, then to
 * en when the code is not in the supported set. updateResources sets the locale and stores the
 * code in one step.
 */
package com.app.wayo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Handles everything related to language selection
 */
public class UtilsForLanguage {

    private static final String LANGUAGE = "language";
    /**
     * Captured once when the class loads, so later Locale.setDefault calls, including the one in
     * updateResources, do not change this fallback.
     */
    private static final String DEFAULT = Locale.getDefault().getLanguage();

    public static String currentLanguage(Context context){
        SharedPreferences prefs = context.getSharedPreferences("wayogps.data", Context.MODE_PRIVATE);
        String language = prefs.getString(LANGUAGE, DEFAULT);
        if(!isCurrentLanguageSupported(language)) language = "en";
        return language;
    }

    private static boolean isCurrentLanguageSupported(String lang) {
        return "ca".equals(lang) || "es".equals(lang) ||
                "ar".equals(lang) || "de".equals(lang) ||
                "en".equals(lang) || "fr".equals(lang) ||
                "hi".equals(lang) || "it".equals(lang) ||
                "ja".equals(lang) || "ko".equals(lang) ||
                "pt".equals(lang) || "ru".equals(lang) ||
                "zh".equals(lang);
    }

    /**
     * Overload that writes rather than reads; apply() saves asynchronously.
     */
    public static void currentLanguage(Context context, String value){
        SharedPreferences prefs = context.getSharedPreferences("wayogps.data", Context.MODE_PRIVATE);
        prefs.edit().putString(LANGUAGE, value).apply();
    }

    @SuppressWarnings("unused")
    public static void clearLanguage(Context context){
        SharedPreferences prefs = context.getSharedPreferences("wayogps.data", Context.MODE_PRIVATE);
        prefs.edit().remove(LANGUAGE).apply();
    }

    @SuppressWarnings("deprecation")
    public static void updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();

        // The Configuration from getConfiguration is changed in place and then passed back to
        // updateConfiguration.
        config.locale = locale;

        currentLanguage(context, language);

        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

}
