/*
 * Shows a group's places as markers on a GoogleMap and lets callers find the Place behind a tapped
 * marker. addPlaceMarkers replaces all markers it drew before, and placesMapData records which
 * Place each marker belongs to.
 */
package com.app.wayo.screens.places;

import com.app.wayo.R;
import com.app.wayo.entities.Place;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class PlacesMapManager {

    /**
     * Holds only markers added by this manager, so a lookup with any other marker returns null.
     */
    private HashMap<Marker, Place> placesMapData;

    private GoogleMap mMap;

    public PlacesMapManager(GoogleMap map) {
        this.mMap = map;
        placesMapData = new HashMap<>();
    }

    /**
     * Add new places to maps
     */
    public void addPlaceMarkers(ArrayList<com.app.wayo.entities.Place> placeItems) {
        // A null list leaves the current markers in place, while an empty list removes them all.
        // Example: with 3 markers shown, passing 2 places removes all 3 and leaves 2 entries.
        if (placeItems != null) {
            for (Marker m : placesMapData.keySet()) {
                m.remove();
            }
            placesMapData.clear();

            for (com.app.wayo.entities.Place item : placeItems) {
                Marker marker = mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(item.getLatitude(), item.getLongitude()))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_place)));
                placesMapData.put(marker, item);
            }
        }
    }

    /**
     * Get place by marker
     */
    public com.app.wayo.entities.Place getMarker(Marker marker) {
        return placesMapData.get(marker);
    }

    public HashMap<Marker, com.app.wayo.entities.Place> getPlacesMapData() {
        // Returns the live map rather than a copy, so changes by the caller affect later lookups.
        return placesMapData;
    }
}
