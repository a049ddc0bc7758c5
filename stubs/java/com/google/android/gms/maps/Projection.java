// Stand-in for Google Play services maps Projection: a snapshot mapping degrees linearly to pixels
// (256 * 2^zoom pixels per 360 degrees) around the camera target at the centre of the padded view.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final LatLng target;
    private final double pixelsPerDegree;
    private final double centerX, centerY;
    private final int width, height;

    Projection(LatLng target, float zoom, int width, int height, int left, int top, int right, int bottom) {
        this.target = target;
        // Latitude is treated like longitude on a flat degree grid, unlike the Mercator Projection
        // of Google Maps, so points away from the equator land at other pixels and visible regions
        // differ from a real map.
        this.pixelsPerDegree = 256 * Math.pow(2, zoom) / 360.0;
        this.centerX = left + (width - left - right) / 2.0;
        this.centerY = top + (height - top - bottom) / 2.0;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(centerX + (location.longitude - target.longitude) * pixelsPerDegree),
                (int) Math.round(centerY - (location.latitude - target.latitude) * pixelsPerDegree));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(target.latitude - (point.y - centerY) / pixelsPerDegree,
                target.longitude + (point.x - centerX) / pixelsPerDegree);
    }

    public VisibleRegion getVisibleRegion() {
        double north = target.latitude + centerY / pixelsPerDegree;
        double south = target.latitude - (height - centerY) / pixelsPerDegree;
        double west = Math.max(-180, target.longitude - centerX / pixelsPerDegree);
        double east = Math.min(179.999999, target.longitude + (width - centerX) / pixelsPerDegree);
        LatLng nearLeft = new LatLng(south, west), nearRight = new LatLng(south, east);
        LatLng farLeft = new LatLng(north, west), farRight = new LatLng(north, east);
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }
}
