package com.app.wayo.entities.httpResponse.google;

import com.google.gson.annotations.SerializedName;

/**
 * One leg of a route, with its duration as display text.
 */
public class LegResponse {

    @SerializedName("duration")
    private Duration duration;

    public LegResponse() {
    }

    public Duration getDuration() {
        return duration;
    }

    public static class Duration {
        @SerializedName("text")
        private String text;

        public String getText() {
            return text;
        }
    }
}
