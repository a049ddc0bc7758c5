/*
 * Read-only track point decoded by Gson from the Date, Latitude and Longitude keys; the date stays
 * a raw string, and a missing coordinate decodes as 0.0.
 */
package com.app.wayo.entities.httpResponse.historic;

import com.google.gson.annotations.SerializedName;

/**
 * One point of a user's track for a day.
 */
public class HistoricalPosition {

    @SerializedName("Date")
    private String date;
    @SerializedName("Latitude")
    private double latitude;
    @SerializedName("Longitude")
    private double longitude;

    public HistoricalPosition() {
    }

    public String getDate() {
        return date;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
