/*
 * Wraps a GoogleMap so the app can move its camera and hear about camera moves the user starts by
 * gesture. The constructor registers the object as the map's move-started listener and caches the
 * visible bounds and zoom. getZoom and getMapBounds read these again from the map on every call,
 * and onCameraMoveStarted refreshes the bounds. Every move goes through animateCamera. When a
 * bottom sheet covers part of the map, the target can first be shifted vertically by
 * ViewUtils.calcOffsetCamera.
 */
package com.app.wayo.controllers;

import android.content.Context;
import android.util.Log;

import com.app.wayo.utils.ViewUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraController implements GoogleMap.OnCameraMoveStartedListener {

    private Context context;
    private GoogleMap map;
    private LatLngBounds mapBounds;
    private CameraListener callback;
    private float zoom;

    public CameraController(Context context, GoogleMap map, CameraListener callback) {
        this.context = context;
        this.map = map;
        // A map holds one move-started listener, so this replaces any listener set earlier on the
        // same map.
        this.map.setOnCameraMoveStartedListener(this);
        this.callback = callback;
        this.mapBounds = map.getProjection().getVisibleRegion().latLngBounds;
        this.zoom = map.getCameraPosition().zoom;
    }

    public GoogleMap getMap() {
        return map;
    }

    public float getZoom() {
        zoom = map.getCameraPosition().zoom;
        return zoom;
    }

    public LatLngBounds getMapBounds() {
        mapBounds = map.getProjection().getVisibleRegion().latLngBounds;
        return mapBounds;
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        // Captured as the move starts, so these are the bounds before the move.
        mapBounds = map.getProjection().getVisibleRegion().latLngBounds;
        // Only gesture moves reach the CameraListener. Moves made through the API or by animation
        // are logged and nothing else, so the app's own camera moves are never reported as user
        // moves.
        switch (reason) {
            case GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE:
                Log.d("MOVE CAMERA", "USER MOVE THE CAMERA");
                callback.onUserMoveCamera();
                break;
            case GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION:
                Log.d("MOVE CAMERA", "API MOVE THE CAMERA");
                break;
            case GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION:
                Log.d("MOVE CAMERA", "DEVELOPER MOVE THE CAMERA");
                break;
        }
    }

    public void moveCameraForBottomSheet(boolean isOpen) {
        // Recentres on the current target shifted by calcOffsetCamera for the given sheet state,
        // keeping the current zoom, over 200 ms.
        LatLng location = ViewUtils.calcOffsetCamera(context, map, isOpen, map.getCameraPosition().target.latitude, map.getCameraPosition().target.longitude);
        moveCamera(location, map.getCameraPosition().zoom, 200, null, false);
    }

    public void moveCamera(LatLng center, float zoom, int duration, GoogleMap.CancelableCallback finishCallback, boolean isBottomSheetExpande) {
        // With isBottomSheetExpande set, the centre is shifted as for an open sheet; otherwise the
        // centre is used as given.
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(isBottomSheetExpande ? ViewUtils.calcOffsetCamera(context, map, true, center.latitude, center.longitude) : center, zoom);

        map.animateCamera(update, duration, finishCallback);
    }

    public void moveCamera(LatLngBounds bounds) {
        // The bounds are framed with 350 pixels of padding on each side.
        int padding = 350;
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        map.animateCamera(cu);
    }

    public void moveCameraIfNeeded(LatLng position) {
        // Checks the bounds the map shows now, not those cached when the last move started.
        if (!getMapBounds().contains(position)) {
            moveCamera(position, map.getCameraPosition().zoom, 200, null, false);
        }
    }

    public interface CameraListener {
        void onUserMoveCamera();
    }
}
