/*
 * Listens for telephony signal updates and keeps the latest GSM reading in a public field. It also
 * builds a one-line status text that combines the cellular connection description from
 * Connectivity with Wi-Fi strength as a percentage. The field stays 0 until the listener has been
 * registered with the telephony service and a callback arrives.
 */
package com.app.wayo.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.util.Log;

import com.bugfender.sdk.Bugfender;

import java.io.IOException;

/**
 * Extracts signal power digit .
 */
public class MyPhoneStateListener extends PhoneStateListener {

    public int gsmSignalStrength = 0;

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        // Standard GSM value in ASU, from 0 to 31, or 99 when unknown.
        gsmSignalStrength = signalStrength.getGsmSignalStrength();
    }


    public String logState(Context context){


        Connectivity.isConnectedFastString(context);

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int level = wifiManager.getConnectionInfo().getRssi();
        // Map RSSI (-100..-50 dBm) to a 0..100 percentage
        if (level <= -100) {
            level = 0;
        }
        else if (level >= -50) {
            level = 100;
        }
        else {
            // Linear map over -100..-50 dBm: -70 dBm gives (-70 + 100) × 2 = 60%.
            level = (level + 100) * 2;
        }

        String wifiState = level+"%";


        return "Signal power: "+Connectivity.isConnectedFastString(context) + " - Wifi power: "+wifiState;
    }

    private static String getPingGoogle() {
        int mExitValueGoogle = -1;
        Process mIpAddrProcess;
        Runtime runtime = Runtime.getRuntime();
        long startTimeGoogle;
        String timeGoogle = "";
        String status = "ERROR";
        try {
            mIpAddrProcess = runtime.exec("/system/bin/ping -c 1 "+"8.8.8.8");
            startTimeGoogle = System.currentTimeMillis();
            mExitValueGoogle = mIpAddrProcess.waitFor();
            long endTimeGoogle = System.currentTimeMillis();
            timeGoogle = String.valueOf(endTimeGoogle - startTimeGoogle);
        }
        catch (InterruptedException | IOException e) {
            Bugfender.e("BUGFENDER", "InterruptedException | IOException getPingGoogle: " + e.toString());
            Log.e("PHONE_STATE_LISTENER", "InterruptedException | IOException getPingGoogle: " + e.toString());
            status = "EXCEPTION: "+e.getLocalizedMessage();
        }
        if (mExitValueGoogle==0){
            status = timeGoogle + " ms";
        }


        return status;
    }
}
