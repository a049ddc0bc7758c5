package com.app.wayo.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class NavigationUtils {

    /**
     * Starts turn-by-turn navigation to lat,lng. mode is "d" (driving), "b" (bicycling) or "w"
     * (walking). Without a navigation app the route opens as a maps web link.
     */
    public static void showNavigationDialog(Activity activity, String mode, double lat, double lng) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + lat + "," + lng + "&mode=" + mode));
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            String travelMode = "b".equals(mode) ? "bicycling" : "w".equals(mode) ? "walking" : "driving";
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/dir/?api=1&destination="
                    + lat + "," + lng + "&travelmode=" + travelMode));
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
