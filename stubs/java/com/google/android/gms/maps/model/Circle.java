// Stand-in for Google Play services maps Circle: keeps its state in fields.
package com.google.android.gms.maps.model;

/**
 * Only the radius can change here; a Google Maps Circle can also reset its centre, stroke and
 * fill.
 */
public final class Circle {
    private final LatLng center;
    private double radius;
    private final float strokeWidth;
    private final int fillColor;

    public Circle(CircleOptions options) {
        center = options.center;
        radius = options.radius;
        strokeWidth = options.strokeWidth;
        fillColor = options.fillColor;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getFillColor() {
        return fillColor;
    }
}
