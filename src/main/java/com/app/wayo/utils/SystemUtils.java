/*
 * Queries system state: the raw battery level from the sticky battery broadcast, and whether
 * LocationService appears among the running services.
 */
package com.app.wayo.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.app.wayo.services.LocationService;

public class SystemUtils {

    public static int getBatteryLevel(Context context) {
        // A null receiver registers nothing and just returns the last sticky battery intent.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // EXTRA_LEVEL is raw and is a percentage only when the scale is 100; a missing extra gives
        // 0.
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

        return level;
    }

    /**
     * Return true if LocationService is running
     */
    public static boolean isLocationServiceActive(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (LocationService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
