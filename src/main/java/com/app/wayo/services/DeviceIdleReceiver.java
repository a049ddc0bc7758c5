/*
 * Logs each broadcast it receives, reporting to the remote log and logcat whether the device is
 * now in Doze idle mode. PowerManager.isDeviceIdleMode exists from API 23; on older platforms the
 * resulting NoSuchMethodError is caught and ignored.
 */
package com.app.wayo.services;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.bugfender.sdk.Bugfender;

public class DeviceIdleReceiver extends BroadcastReceiver {

    @TargetApi(23)
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            Bugfender.e("BUGFENDER", "Idle change, is device idle mode: " + pm.isDeviceIdleMode());
            Log.e("DeviceIdleReceiver", "Idle change, is device idle mode: " + pm.isDeviceIdleMode());
        }catch(NoSuchMethodError e) {
            // ignore because your device does not support Doze Mode
        }
    }
}
