// Stand-in for the legacy Google Places GeoDataApi (a Google server): answers from the places a run
// added with Places.add, matching the typed text in a place's name or address.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class GeoDataApi {
    /** CommonStatusCodes.ERROR, given when no place has the asked id. */
    private static final int ERROR = 13;

    final List<Place> places = Collections.synchronizedList(new ArrayList<Place>());

    /**
     * The bounds and filter are ignored, while the Google service uses the bounds to bias results
     * and the filter to limit place types.
     */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
                                                                                LatLngBounds bounds, AutocompleteFilter filter) {
        String needle = query.trim().toLowerCase(Locale.ROOT);
        List<AutocompletePrediction> found = new ArrayList<>();
        synchronized (places) {
            for (Place p : places) {
                String name = p.getName().toString(), address = p.getAddress().toString();
                if (!needle.isEmpty() && (name.toLowerCase(Locale.ROOT).contains(needle)
                        || address.toLowerCase(Locale.ROOT).contains(needle))) {
                    found.add(new AutocompletePrediction(p.getId(), name + ", " + address));
                }
            }
        }
        return new PendingResult<>(new AutocompletePredictionBuffer(found));
    }

    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        List<Place> found = new ArrayList<>();
        synchronized (places) {
            for (String id : placeIds) {
                for (Place p : places) {
                    if (p.getId().equals(id)) found.add(p);
                }
            }
        }
        return new PendingResult<>(new PlaceBuffer(found.isEmpty() ? new Status(ERROR) : Status.SUCCESS, found));
    }
}
