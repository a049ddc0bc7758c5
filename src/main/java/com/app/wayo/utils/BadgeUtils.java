package com.app.wayo.utils;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

public class BadgeUtils {

    /**
     * Sets or clears the count on the launcher icon through ShortcutBadger. A launcher without
     * badge support leaves the icon as it is.
     */
    public static void setBadge(Context context, int count) {
        ShortcutBadger.applyCount(context, count);
    }

    public static void clearBadge(Context context) {
        ShortcutBadger.removeCount(context);
    }
}
