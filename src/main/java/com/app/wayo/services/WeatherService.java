package com.app.wayo.services;

import com.app.wayo.entities.httpResponse.weather.WeatherResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Path relative to the weather base URL set in ServicesFactory.
 */
public interface WeatherService {
    @GET("weather")
    Call<WeatherResponse> getWeather(@Query("lat") double lat, @Query("lon") double lon, @Query("appid") String appId, @Query("units") String units);
}
