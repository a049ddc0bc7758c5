/*
 * Declares Retrofit calls to the Google Maps web services for directions between two points and
 * reverse geocoding of one coordinate, each reply parsed by Gson into a response object.
 */
package com.app.wayo.services.http;

import com.app.wayo.entities.httpResponse.google.DirectionResponse;
import com.app.wayo.entities.httpResponse.google.GeocodingResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GoogleService {

    /**
     * Origin and destination are "latitude,longitude" text; the API key travels as a query
     * parameter.
     */
    @GET("directions/json")
    Call<DirectionResponse> directionsTime(@Query("origin") String origin, @Query("destination") String destination, @Query("language") String language, @Query("mode") String mode, @Query("key") String apiKey);
    /**
     * latLng is the coordinate to look up, in the same "latitude,longitude" text form.
     */
    @GET("geocode/json")
    Call<GeocodingResponse> geocoding(@Query("latlng") String latLng, @Query("key") String googleApiKey);
}
