/*
 * Runs each request on the IntentService worker thread, one at a time, and reports back through
 * the ResultReceiver that the caller put in the intent. A missing receiver ends the request
 * without any answer. A missing position, an absent geocoder, a thrown error or an empty result
 * each lead to the failure code with an empty bundle.
 */
package com.app.wayo.screens.places;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;

/**
 * Reverse-geocodes the "location_extra" position with the platform Geocoder and answers the
 * "receiver": code 0 with the address line and the city, or 1 when no address is found.
 */
public class GeocoderIntentService extends IntentService {

    private static final String TAG = "GeocoderIntentService";
    private static final int SUCCESS_RESULT = 0;
    private static final int FAILURE_RESULT = 1;

    public GeocoderIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        LatLng location = intent.getParcelableExtra("location_extra");
        if (receiver == null) {
            return;
        }
        Address address = null;
        if (location != null && Geocoder.isPresent()) {
            try {
                // Asks for at most one address. The call is synchronous and may go to the network,
                // which is why it runs here off the UI thread.
                List<Address> addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(location.latitude, location.longitude, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    address = addresses.get(0);
                }
            } catch (Exception e) {
                Log.w(TAG, "geocoder failed: " + e);
            }
        }
        if (address == null || address.getMaxAddressLineIndex() < 0) {
            receiver.send(FAILURE_RESULT, new Bundle());
            return;
        }
        Bundle result = new Bundle();
        result.putString("result_data_key", address.getAddressLine(0));
        result.putString("result_city_key", address.getLocality());
        receiver.send(SUCCESS_RESULT, result);
    }
}
