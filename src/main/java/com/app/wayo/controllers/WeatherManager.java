/*
 * Fetches the weather for one position and reports the result to a WeatherInfoListener. The
 * request is sent from the constructor, so creating the object starts the call, and Retrofit then
 * calls onResponse or onFailure asynchronously.
 */
package com.app.wayo.controllers;

import com.app.wayo.entities.httpResponse.weather.WeatherResponse;
import com.app.wayo.services.WeatherService;
import com.app.wayo.services.http.ServicesFactory;
import com.google.android.gms.maps.model.LatLng;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WeatherManager implements Callback<WeatherResponse> {

    private final WeatherInfoListener mCallback;

    public WeatherManager(LatLng currentPosition, WeatherInfoListener listener) {
        mCallback = listener;

        //Perform HTTP
        WeatherService service = ServicesFactory.getInstance().getWeatherService();
        // The coordinates go with metric units, and the instance itself is the Retrofit Callback.
        service.getWeather(currentPosition.latitude, currentPosition.longitude, "YOUR_WEATHER_API_KEY", "metric").enqueue(this);
    }

    @Override
    public void onResponse(Call<WeatherResponse> call, Response<WeatherResponse> response) {
        // Only HTTP 200 passes the body on. Any other status, such as 404 or 500, is reported
        // through onDataFailure, the same as a network failure.
        switch (response.code()) {
            case HttpURLConnection.HTTP_OK:

                if (mCallback != null) {
                    mCallback.onDataReceived(response.body());
                }

                break;
            default:

                if (mCallback != null) {
                    mCallback.onDataFailure();
                }

                break;
        }
    }

    @Override
    public void onFailure(Call<WeatherResponse> call, Throwable t) {
        if (mCallback != null) {
            mCallback.onDataFailure();
        }
    }

    public interface WeatherInfoListener {
        void onDataReceived(WeatherResponse result);
        void onDataFailure();
    }
}
