package com.app.wayo.utils;

import com.app.wayo.entities.httpResponse.users.NotificationData;

import java.util.Comparator;
import java.util.Date;

/**
 * Orders notifications newest first by their server date. A missing or unreadable date sorts last.
 */
public class TimeComparator implements Comparator<NotificationData> {

    @Override
    public int compare(NotificationData n1, NotificationData n2) {
        return Long.compare(time(n2), time(n1));
    }

    private static long time(NotificationData notification) {
        Date date = notification.getDate() == null ? null : StringUtils.parseDate(notification.getDate());
        return date == null ? Long.MIN_VALUE : date.getTime();
    }
}
