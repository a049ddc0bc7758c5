/*
 * Picasso Target that turns a loaded image into the icon of a map Marker. When the bitmap arrives,
 * a marker layout is inflated according to the MarkerType. That layout and the bitmap go to
 * MarkerUtils, and the result becomes the marker's icon. Whether the load succeeds or fails, the
 * target then removes itself from MarkersProtection.
 */
package com.app.wayo.components.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.app.wayo.R;
import com.app.wayo.utils.MarkerUtils;
import com.app.wayo.utils.ViewUtils;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Custom Picasso Target for Google Maps.
 * Used to set the loaded image as the icon of a map Marker.
 */
public class MarkerImageTarget implements Target {

    private final String TAG = "MarkerImageTarget";

    private Context context;
    private MarkerType markerType;
    private Marker marker;

    /**
     * The caller is expected to register this target in MarkersProtection. It is released when the
     * load ends, in onBitmapLoaded or onBitmapFailed.
     */
    public MarkerImageTarget(Context context, MarkerType markerType, Marker marker) {
        this.context = context;
        this.markerType = markerType;
        this.marker = marker;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

        View customMarker = null;
        // A null markerType makes this switch throw a NullPointerException. The default branch
        // catches any constant not listed and uses the same layout as DEFAULT.
        switch (markerType) {
            case DEFAULT:
                LayoutInflater inflaterDef = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                customMarker = inflaterDef.inflate(R.layout.marker_default, null);
                break;
            case MYSELF:
                LayoutInflater inflaterMys = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                customMarker = inflaterMys.inflate(R.layout.marker_myself, null);
                break;
            case ACTIVE:
                LayoutInflater inflaterAct = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                customMarker = inflaterAct.inflate(R.layout.marker_active, null);
                break;
            case PLACE:

                break;
            case HISTORIC:
                break;
            default:
                LayoutInflater inflaterOther = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                customMarker = inflaterOther.inflate(R.layout.marker_default, null);
                break;
        }

        // PLACE and HISTORIC have no layout here, so their marker keeps its icon.
        if (customMarker != null) {
            // Width is ViewUtils.dpToPx(context, 44) and height is ViewUtils.dpToPx(context, 56).
            // These are set on the inflated view before it and the loaded bitmap are passed to
            // MarkerUtils.getMarkerBitmapFromView.
            customMarker.setLayoutParams(new RelativeLayout.LayoutParams(ViewUtils.dpToPx(context, 44), ViewUtils.dpToPx(context, 56)));
            // Any exception while building or setting the icon is swallowed, so the marker keeps
            // its old icon and the target is still released below.
            try {
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(MarkerUtils.getMarkerBitmapFromView(customMarker, bitmap)));
            } catch (Exception ex) {
            }
        }

        // The shared static set is only created in MarkersProtection's private constructor.
        // Calling getInstance first makes sure the set exists before removeTarget uses it.
        MarkersProtection protection = MarkersProtection.getInstance();
        protection.removeTarget(this);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        Log.d(TAG, "onBitmapFailed");
        // A failed load releases the target the same way, and the marker's icon is not changed.
        MarkersProtection.getInstance().removeTarget(this);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        Log.d(TAG, "onPrepareLoad");
    }
}
