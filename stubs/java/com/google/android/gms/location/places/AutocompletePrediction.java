// Stand-in for the legacy Google Places AutocompletePrediction.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public final class AutocompletePrediction {
    private final String placeId;
    private final String fullText;

    AutocompletePrediction(String placeId, String fullText) {
        this.placeId = placeId;
        this.fullText = fullText;
    }

    public String getPlaceId() {
        return placeId;
    }

    /**
     * Unlike the library, matches are never styled here.
     */
    public CharSequence getFullText(CharacterStyle matchStyle) {
        return fullText;
    }
}
