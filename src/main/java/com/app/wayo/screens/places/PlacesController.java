/*
 * Connects an AutoCompleteTextView to Google Play services place suggestions and fetches details
 * for the suggestion the user taps. The constructor builds and connects a GoogleApiClient with the
 * Places Geo Data API and attaches a PlacesArrayAdapter to the text view. The adapter receives the
 * client only once onConnected runs. A tap looks up the chosen placeId and hands the resulting
 * PlaceBuffer to the caller's callback, and the owner calls cancelRequests to disconnect the
 * client.
 */
package com.app.wayo.screens.places;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Places controller class
 */
public class PlacesController implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks,
        AdapterView.OnItemClickListener {

    private Context mContext;
    private AutoCompleteTextView mAutocompleteTev;
    private PlacesArrayAdapter mPlaceArrayAdater;
    private GoogleApiClient mGoogleApiClient;

    private LatLng coords;
    private String address;

    /**
     * Supplied by the owner, it receives the PlaceBuffer for each tapped suggestion, so the owner
     * reads the chosen place from it.
     */
    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback;

    private FragmentActivity mActivity;

    /**
     * Passed to PlacesArrayAdapter together with the type filter; the same fixed bounds are used
     * by every instance.
     */
    private static final LatLngBounds BOUNDS_MOUNTAIN_VIEW = new LatLngBounds(
            new LatLng(37.398160, -122.180831), new LatLng(37.430610, -121.972090));

    /**
     * Controller constructor
     * @param context
     * @param activity
     * @param editText
     * @param updatePlaceDetailsCallback
     */
    public PlacesController(Context context, FragmentActivity activity, AutoCompleteTextView editText, ResultCallback<PlaceBuffer> updatePlaceDetailsCallback) {
        mActivity = activity;
        mContext = context;
        mAutocompleteTev = editText;
        mUpdatePlaceDetailsCallback = updatePlaceDetailsCallback;

        // Runs once per instance, so each controller builds and connects its own client.
        init();
    }

    /**
     * Places controller init method
     */
    private void init() {
        // init is called only from the constructor, so this check always finds no client and a new
        // one is built each time.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                    .addApi(Places.GEO_DATA_API)
                    .addConnectionCallbacks(this)
                    .build();
        }
        // connect() returns before the connection is made, so the adapter can't use the client
        // until onConnected passes it on.
        mGoogleApiClient.connect();

        // Set up the adapter that will retrieve suggestions from the Places Geo Data API that cover
        // the entire world.
        AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                .setTypeFilter(AutocompleteFilter.TYPE_FILTER_NONE)
                .build();
        // Suggestion rows use the platform simple_list_item_1 layout.
        mPlaceArrayAdater = new PlacesArrayAdapter(mContext, android.R.layout.simple_list_item_1,
                BOUNDS_MOUNTAIN_VIEW, typeFilter);
        mAutocompleteTev.setAdapter(mPlaceArrayAdater);
        // Taps on suggestions come back to this controller through onItemClick.
        mAutocompleteTev.setOnItemClickListener(this);
    }

    /**
     * Cancel pending requests
     */
    public void cancelRequests() {
        // Disconnects a client still connecting as well as a connected one.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    /*
    Methods for Google Api Places
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Hands the now connected client to the adapter; until this runs, the adapter has no
        // client from this controller.
        mPlaceArrayAdater.setGoogleApiClient(mGoogleApiClient);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        PlacesArrayAdapter.PlaceAutocomplete item = mPlaceArrayAdater.getItem(pos);
        // The item is the adapter's current suggestion at the tapped position, and its id is
        // turned into a String for getPlaceById.
        final String placeId = String.valueOf(item.placeId);

        /*
         Issue a request to the Places Geo Data API to retrieve a Place object with additional
          details about the place.
          */
        PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                .getPlaceById(mGoogleApiClient, placeId);
        // The result arrives later in the owner's callback; this controller keeps no reference to
        // the pending request.
        placeResult.setResultCallback(mUpdatePlaceDetailsCallback);

        // The keyboard is hidden as soon as the request is issued, without waiting for its result.
        hideSoftKeyboard(mAutocompleteTev);
    }

    private void hideSoftKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard whether it was opened implicitly or explicitly; the window
        // token comes from the text view.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
