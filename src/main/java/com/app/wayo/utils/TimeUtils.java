package com.app.wayo.utils;

import android.content.Context;

import com.app.wayo.R;

import java.util.Date;

public class TimeUtils {

    /**
     * Function which formats the string which indicates how long ago the given time was
     * @param milliseconds Time in milliseconds
     * @return The String as it will be shown in the phone
     */

    public static String getTimeString(Context context, long milliseconds) {
        Date currentDate = new Date();
        long currentTimeInMilliseconds = currentDate.getTime();

        long differenceTime = currentTimeInMilliseconds - milliseconds;

        // Future timestamps are clamped here and show as zero seconds.
        if (differenceTime < 0) {
            differenceTime = 0;
        }

        // Milliseconds -> Seconds
        differenceTime /= 1000;

        // Less than a minute -> xx seconds
        if (differenceTime < 60) {
            // The count is cast to int to pick the plural form, while the long value fills the
            // format.
            return context.getResources().getQuantityString(R.plurals.seconds, (int)differenceTime, differenceTime);
        }

        // Seconds -> Minutes
        differenceTime /= 60;

        // 1 - 59 minutes -> xx minutes
        if (differenceTime < 60) {
            return context.getResources().getQuantityString(R.plurals.minutes, (int)differenceTime, differenceTime);
        }

        // Minutes -> Hours
        differenceTime /= 60;

        // 1 - 23 hours -> xx hours
        if (differenceTime < 24) {
            return context.getResources().getQuantityString(R.plurals.hours, (int)differenceTime, differenceTime);
        }

        // Hours -> Days
        differenceTime /= 24;

        // 1 - 6 days -> xx days
        if (differenceTime < 7) {
            return context.getResources().getQuantityString(R.plurals.days, (int)differenceTime, differenceTime);
        }

        // Days -> Weeks
        long weeks = differenceTime / 7;

        // 1 - 4 weeks -> xx weeks
        if (differenceTime < 30) {
            // Weeks cover 7 to 29 days. Example: 20 days -> 2 weeks, 29 days -> 4 weeks.
            return context.getResources().getQuantityString(R.plurals.weeks, (int)weeks, weeks);
        }

        // Days -> Months
        long months = differenceTime / 30;

        // 1 - 12 months -> xx months
        if (differenceTime < 364) {
            // Months are 30-day blocks. Example: 45 days -> 1 month, and 400 days reaches the
            // years branch as 400 / 364 = 1.
            return context.getResources().getQuantityString(R.plurals.months, (int)months, months);
        }

        // Days -> Years
        long years = differenceTime / 364;

        // 364 and more days -> xx years
        return context.getResources().getQuantityString(R.plurals.years, (int)years, years);
    }


    /**
     * Function which formats the string which indicates how long ago the given time was
     * @param milliseconds Time in milliseconds
     * @return The String as it will be shown in the phone
     */

    public static String getRoundedTimeString(Context context, long milliseconds) {
        // Unlike getTimeString, there is no clamp here. A future time gives a negative difference,
        // which falls under 60 and shows "now".
        Date currentDate = new Date();
        long currentTimeInMilliseconds = currentDate.getTime();

        long differenceTime = currentTimeInMilliseconds - milliseconds;

        // Milliseconds -> Seconds
        differenceTime /= 1000;

        // Less than a minute -> now
        if (differenceTime < 60) {
            return context.getResources().getString(R.string.now);
        }

        // Seconds -> Minutes
        differenceTime /= 60;

        // 1 - 59 minutes -> xx minutes (less than 5 -> now)
        if (differenceTime < 60) {
            // Anything under five minutes also reads as "now".
            if (differenceTime < 5) {
                return context.getResources().getString(R.string.now);
            }
            return context.getResources().getQuantityString(R.plurals.short_minutes, (int)differenceTime, differenceTime);
        }

        // Minutes -> Hours
        differenceTime /= 60;

        // 1 - 23 hours -> xx hours
        if (differenceTime < 24) {
            return context.getResources().getQuantityString(R.plurals.short_hours, (int)differenceTime, differenceTime);
        }

        // Hours -> Days
        differenceTime /= 24;

        // 1 - 5 days -> xx days
        if (differenceTime <= 5) {
            // Day counts from 1 to 5 are shown. From day 6 on, the fixed more_than_5_days text is
            // used.
            return context.getResources().getQuantityString(R.plurals.short_days, (int)differenceTime, differenceTime);
        }


        // More than 5 days -> more than 5 days
        return context.getResources().getString(R.string.more_than_5_days);
    }

    /**
     *
     * @param milliseconds time in milliseconds
     * @return difference between the current time milliseconds and the given milliseconds, in seconds
     */
    public static String getTimeInSeconds(long milliseconds) {
        // Integer division truncates, so 1999 ms -> "1". The result is negative for future times.
        return String.valueOf(((new Date().getTime()) - milliseconds)/1000);
    }
}
