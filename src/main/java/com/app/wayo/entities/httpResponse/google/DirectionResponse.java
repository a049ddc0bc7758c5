package com.app.wayo.entities.httpResponse.google;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Directions answer. type is the travel mode asked for ("driving", "bicycling" or "walking"), set
 * on the client and not part of the JSON.
 */
public class DirectionResponse {

    @SerializedName("routes")
    private List<RouteResponse> routes;

    private transient String type;

    public DirectionResponse() {
    }

    public List<RouteResponse> getRoutes() {
        return routes;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
