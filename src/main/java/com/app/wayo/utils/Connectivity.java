/*
 * Turns the active network into a short text. The result is "NOT CONNECTED", "WIFI", another
 * non-mobile type under its own name, or a mobile subtype with a rough speed class.
 */
package com.app.wayo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Describes the active network for the logs.
 */
public class Connectivity {

    /**
     * For example "WIFI", "MOBILE LTE (fast, 10+ Mbps)" or "NOT CONNECTED".
     */
    @SuppressWarnings("deprecation")
    public static String isConnectedFastString(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NOT CONNECTED";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Any type that is neither Wi-Fi nor mobile, such as Ethernet, returns its platform type
        // name.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return info.getTypeName();
        }
        // The subtype picks the speed label. For example, an HSPA subtype matches none of the
        // listed cases and falls to the default, giving "MOBILE HSPA (fast, 0.4-20 Mbps)".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "MOBILE " + info.getSubtypeName() + " (slow, under 100 kbps)";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "MOBILE LTE (fast, 10+ Mbps)";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "MOBILE 5G (fast, 100+ Mbps)";
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return "MOBILE UNKNOWN";
            default:
                return "MOBILE " + info.getSubtypeName() + " (fast, 0.4-20 Mbps)";
        }
    }
}
