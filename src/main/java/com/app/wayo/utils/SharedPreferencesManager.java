/*
 * Wraps one private SharedPreferences file, opened once per instance, with typed reads that fall
 * back to a default and writes that each go through apply(), so the disk write runs in the
 * background while later reads in the process already see the new value. The overloads pick the
 * stored type from the Java type of the default or value. Ints have their own read name because
 * readPreference(key, 5) would widen the int to long, call getLong, and throw ClassCastException
 * on a key stored as int.
 */
package com.app.wayo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's settings in the one preferences file the app uses, the same file
 * UtilsForLanguage keeps the language in. A read of a key stored with another type throws
 * ClassCastException.
 */
public class SharedPreferencesManager {

    /**
     * Every instance opens this same file, so a value written through one manager is read by any
     * other manager in the process.
     */
    private static final String PREFERENCES_FILE = "wayogps.data";

    private final SharedPreferences preferences;

    public SharedPreferencesManager(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app's user id.
        preferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    public String readPreference(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean readPreference(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public long readPreference(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public int readIntPreference(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void writeIntoPreferences(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void writeIntoPreferences(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void writeIntoPreferences(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void writeIntoPreferences(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /**
     * Writes keys[i] = values[i] in one edit.
     */
    public void writeIntoPreferences(String[] keys, String[] values) {
        // One editor for all pairs makes the writes land together in a single apply. values must
        // be at least as long as keys, or values[i] throws ArrayIndexOutOfBoundsException, and
        // extra values are ignored.
        SharedPreferences.Editor editor = preferences.edit();
        for (int i = 0; i < keys.length; i++) {
            editor.putString(keys[i], values[i]);
        }
        editor.apply();
    }

    public void clearPreference(String key) {
        preferences.edit().remove(key).apply();
    }

    /**
     * Removes every key in one apply; an empty array applies an empty edit.
     */
    public void clearPreference(String[] keys) {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }
}
