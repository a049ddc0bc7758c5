/*
 * Location helpers with no shared state. One picks the most accurate cached fix from the enabled
 * providers through the system LocationManager; the others compare stored user positions, measure
 * the straight-line distance between two coordinates and convert speeds.
 */
package com.app.wayo.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.app.wayo.entities.httpResponse.users.UserData;
import com.bugfender.sdk.Bugfender;

import java.util.List;

public class LocationUtils {

    /**
     * Returns null when no enabled provider has a cached fix, or when the lookup throws
     * NullPointerException.
     */
    public static Location getLastKnownLocation(Context context) {
        Location bestLocation = null;
        try {
            LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = mLocationManager.getProviders(true);
            Location l = null;
            for (String provider : providers) {
                l = mLocationManager.getLastKnownLocation(provider);
                if (l == null) {
                    continue;
                }
                // Keep the most accurate location
                if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = l;
                }
            }
        } catch (NullPointerException e) {
            Bugfender.e("BUGFENDER", "NullPointerException getLastKwownLocation: " + e.toString());
            Log.e("LOCATION_UTILS", "NullPointerException getLastKwownLocation: " + e.toString());
            e.printStackTrace();
            bestLocation = null;
        }

        return bestLocation;
    }


    /**
     * Coordinates are compared exactly, with no tolerance, and an empty or "false" address on
     * user1 also counts as moved.
     */
    public static boolean userHasMoved(UserData user1, UserData user2) {
        return user1.getLastPosition().getLatitude() != user2.getLastPosition().getLatitude() ||
                user1.getLastPosition().getLongitude() != user2.getLastPosition().getLongitude() ||
                StringUtils.isEmptyOrNull(user1.getAddress());
    }

    public static float getDistanceBetweenTwoLocations(double latA, double lonA, double latB, double lonB ) {

        Location locationA = new Location("point A");
        locationA.setLatitude(latA);
        locationA.setLongitude(lonA);

        Location locationB = new Location("point B");
        locationB.setLatitude(latB);
        locationB.setLongitude(lonB);

        // The result is in meters.
        return locationA.distanceTo(locationB);
    }

    public static float metersPerSecondToKmPerHour(float metersPerSecond) {
        // 1 m/s is 3.6 km/h, so 10 m/s gives 36 km/h.
        return (3.6F * metersPerSecond);
    }
}
