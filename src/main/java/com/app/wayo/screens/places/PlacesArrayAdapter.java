/*
 * Feeds a text field's suggestion list with place predictions. The Filter asks the Geo Data API on
 * its worker thread, and the list is then published on the UI thread. mResultList is the only data
 * the adapter shows, so getCount and getItem ignore ArrayAdapter's own storage. Until
 * setGoogleApiClient supplies a client, every query comes back empty. The bounds and filter given
 * to the constructor narrow every query.
 */
package com.app.wayo.screens.places;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Suggestions for the typed text from the Places Geo Data API. Nothing is suggested until the
 * connected client is set.
 */
public class PlacesArrayAdapter extends ArrayAdapter<PlacesArrayAdapter.PlaceAutocomplete> implements Filterable {

    private static final String TAG = "PlacesArrayAdapter";

    private GoogleApiClient mGoogleApiClient;
    private final LatLngBounds mBounds;
    private final AutocompleteFilter mPlaceFilter;
    /**
     * Replaced as a whole by publishResults and never changed in place. It starts empty, so
     * getCount is 0 before the first query.
     */
    private ArrayList<PlaceAutocomplete> mResultList = new ArrayList<>();

    public PlacesArrayAdapter(Context context, int resource, LatLngBounds bounds, AutocompleteFilter filter) {
        super(context, resource);
        mBounds = bounds;
        mPlaceFilter = filter;
    }

    public void setGoogleApiClient(GoogleApiClient googleApiClient) {
        mGoogleApiClient = googleApiClient;
    }

    @Override
    public int getCount() {
        return mResultList.size();
    }

    @Override
    public PlaceAutocomplete getItem(int position) {
        return mResultList.get(position);
    }

    /**
     * Runs on the filter's worker thread. Returns null when there is no client or the query fails.
     */
    private ArrayList<PlaceAutocomplete> getPredictions(CharSequence constraint) {
        if (mGoogleApiClient == null) {
            return null;
        }
        // await blocks this worker thread for up to 60 seconds while waiting for the API to
        // answer.
        AutocompletePredictionBuffer buffer = Places.GeoDataApi
                .getAutocompletePredictions(mGoogleApiClient, constraint.toString(), mBounds, mPlaceFilter)
                .await(60, TimeUnit.SECONDS);
        if (!buffer.getStatus().isSuccess()) {
            Log.e(TAG, "Error getting place predictions: " + buffer.getStatus());
            // The buffer must be released on every path: here before the early return, and further
            // down after its items are copied.
            buffer.release();
            return null;
        }
        ArrayList<PlaceAutocomplete> resultList = new ArrayList<>(buffer.getCount());
        for (AutocompletePrediction prediction : buffer) {
            // Each prediction is copied into a PlaceAutocomplete before the buffer is released.
            // The null style argument gives plain full text.
            resultList.add(new PlaceAutocomplete(prediction.getPlaceId(), prediction.getFullText(null)));
        }
        buffer.release();
        return resultList;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint leaves the results empty with a count of 0.
                if (constraint != null) {
                    ArrayList<PlaceAutocomplete> predictions = getPredictions(constraint);
                    if (predictions != null) {
                        results.values = predictions;
                        results.count = predictions.size();
                    }
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // With zero predictions, the old list is kept but the data is marked invalid, so
                // the view drops its suggestions. For example, a query that returns 3 predictions
                // replaces mResultList and refreshes the view.
                if (results != null && results.count > 0) {
                    mResultList = (ArrayList<PlaceAutocomplete>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    public static class PlaceAutocomplete {

        public CharSequence placeId;
        public CharSequence description;

        PlaceAutocomplete(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        /**
         * ArrayAdapter displays items through toString, so this text is what each suggestion
         * shows.
         */
        @Override
        public String toString() {
            return description.toString();
        }
    }
}
