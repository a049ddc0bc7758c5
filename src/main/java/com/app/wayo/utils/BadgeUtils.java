package com.app.wayo.utils;

import android.content.Context;

public class BadgeUtils {

    /**
     * Both methods have empty bodies, so calls leave any badge untouched.
     */
    public static void setBadge(Context context, int count) {
    }

    public static void clearBadge(Context context) {
    }
}
