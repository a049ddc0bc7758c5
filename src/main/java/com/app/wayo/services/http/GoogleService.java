package com.app.wayo.services.http;

import com.app.wayo.entities.httpResponse.google.DirectionResponse;
import com.app.wayo.entities.httpResponse.google.GeocodingResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GoogleService {

    /**
     * The first two arguments go out as origin and destination whatever their parameter names say;
     * the API key travels as a query parameter.
     */
    @GET("directions/json")
    Call<DirectionResponse> directionsTime(@Query("origin") String lat, @Query("destination") String lng, @Query("language") String defaultlang, @Query("mode") String driming, @Query("key") String apiKey);
    @GET("geocode/json")
    Call<GeocodingResponse> geocoding(@Query("latlng") String latLng, @Query("key") String googleApiKey);
}
