// Part of the Google Play services maps stand-in: the map of a map fragment, handed to getMapAsync callers
// on the main looper once the fragment is created.
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;

final class MapHost {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private GoogleMap map;

    void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            pending.add(callback);
        } else {
            post(callback);
        }
    }

    void created(Resources resources) {
        if (map == null) {
            DisplayMetrics metrics = resources.getDisplayMetrics();
            map = new GoogleMap(metrics.widthPixels, metrics.heightPixels);
        }
        for (OnMapReadyCallback callback : pending) {
            post(callback);
        }
        pending.clear();
    }

    GoogleMap getMap() {
        return map;
    }

    private void post(final OnMapReadyCallback callback) {
        final GoogleMap ready = map;
        handler.post(() -> callback.onMapReady(ready));
    }
}
