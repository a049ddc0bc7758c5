package com.app.wayo.services;

import com.app.wayo.entities.httpRequest.places.AlertRequest;
import com.app.wayo.entities.httpRequest.places.CreatePlaceRequest;
import com.app.wayo.entities.httpRequest.places.EditPlaceRequest;
import com.app.wayo.entities.httpResponse.groups.GroupResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Paths are relative to the API base URL set in ServicesFactory; the token travels in each body.
 * Deleting a place sends an AlertRequest that names only the place.
 */
public interface PlacesService {
    @POST("Place/Create")
    Call<GroupResponse> createPlace(@Body CreatePlaceRequest createPlaceRequest);

    @POST("Place/Edit")
    Call<Void> editPlace(@Body EditPlaceRequest editPlaceRequest);

    @POST("Place/Delete")
    Call<Void> deletePlace(@Body AlertRequest deletePlaceRequest);

    @POST("Place/SetAlert")
    Call<Void> setAlert(@Body AlertRequest alertRequest);
}
