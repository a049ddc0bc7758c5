// Stand-in for the legacy Google Places entry point. The place data comes only from add(...), which a run
// or a test calls; nothing is built in.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.maps.model.LatLng;

public final class Places {
    public static final Api GEO_DATA_API = new Api("Places.GEO_DATA_API");
    public static final GeoDataApi GeoDataApi = new GeoDataApi();

    private Places() {
    }

    /** Makes a place known to the stand-in's search and lookup. */
    public static void add(String placeId, String name, String address, double latitude, double longitude) {
        GeoDataApi.places.add(new Place(placeId, name, address, new LatLng(latitude, longitude)));
    }
}
