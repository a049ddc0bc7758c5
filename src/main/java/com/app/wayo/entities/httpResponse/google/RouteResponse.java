/*
 * Gson maps a route's "legs" array onto LegResponse objects; a missing key leaves legs null.
 */
package com.app.wayo.entities.httpResponse.google;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RouteResponse {

    @SerializedName("legs")
    private List<LegResponse> legs;

    public RouteResponse() {
    }

    public List<LegResponse> getLegs() {
        return legs;
    }
}
