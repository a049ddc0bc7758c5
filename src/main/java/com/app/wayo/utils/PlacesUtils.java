package com.app.wayo.utils;

import com.app.wayo.entities.Alert;
import com.app.wayo.entities.Place;

import java.util.ArrayList;

public class PlacesUtils {

    /**
     * Gives each place the alert with its place id, or a new alert with enter and exit off when
     * none matches, so every returned place carries an alert. A null list of places gives an
     * empty list.
     */
    public static ArrayList<Place> matchAlertWithPlace(ArrayList<Place> places, ArrayList<Alert> alerts) {
        ArrayList<Place> result = new ArrayList<>();
        if (places == null) {
            return result;
        }
        for (Place place : places) {
            Alert match = null;
            if (alerts != null) {
                for (Alert alert : alerts) {
                    if (alert != null && alert.getPlaceId() != null && alert.getPlaceId().equals(place.getId())) {
                        match = alert;
                        break;
                    }
                }
            }
            place.setAlert(match != null ? match : new Alert(place.getId(), null, false, false));
            result.add(place);
        }
        return result;
    }
}
