/*
 * Gson maps the JSON "results" array and "status" string onto these fields; a key missing from the
 * answer leaves its field null.
 */
package com.app.wayo.entities.httpResponse.google;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reverse geocoding answer: the addresses found, best first, and a status ("OK" when found).
 */
public class GeocodingResponse {

    @SerializedName("results")
    private List<Result> results;
    @SerializedName("status")
    private String status;

    public GeocodingResponse() {
    }

    public List<Result> getResults() {
        return results;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Only formatted_address is mapped, so Gson ignores every other key of a result object.
     */
    public static class Result {
        @SerializedName("formatted_address")
        private String formattedAddress;

        public String getFormattedAddress() {
            return formattedAddress;
        }
    }
}
