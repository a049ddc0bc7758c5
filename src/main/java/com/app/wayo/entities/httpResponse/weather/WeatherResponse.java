/*
 * Maps the JSON of a current-weather answer, as Gson fills it, into two nested objects: MainInfo
 * for the main readings and WindInfo for the wind.
 */
package com.app.wayo.entities.httpResponse.weather;

import com.google.gson.annotations.SerializedName;

/**
 * Current weather at a position: "main" holds temperature (metric units), pressure (hPa) and
 * humidity (%), "wind" the wind speed.
 */
public class WeatherResponse {

    /**
     * Gson leaves this null when the JSON has no "main" object, and it leaves windInfo null in the
     * same way when there is no "wind".
     */
    @SerializedName("main")
    private MainInfo mainInfo;
    @SerializedName("wind")
    private WindInfo windInfo;

    public WeatherResponse() {
    }

    public MainInfo getMainInfo() {
        return mainInfo;
    }

    public WindInfo getWindInfo() {
        return windInfo;
    }

    public static class MainInfo {
        @SerializedName("temp")
        private double temperature;
        @SerializedName("pressure")
        private double pressure;
        @SerializedName("humidity")
        private double humidity;

        public double getTemperature() {
            return temperature;
        }

        public double getPressure() {
            return pressure;
        }

        public double getHumidity() {
            return humidity;
        }
    }

    public static class WindInfo {
        /**
         * A missing speed reads as 0, the default of a double, so 0 cannot be told apart from an
         * absent value.
         */
        @SerializedName("speed")
        private double speed;

        public double getSpeed() {
            return speed;
        }
    }
}
