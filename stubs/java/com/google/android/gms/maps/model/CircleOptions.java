/*
 * Holds a circle's centre, radius and clickability; stroke colour starts at zero here, unlike
 * play-services-maps' black, and isClickable is package-private.
 */
package com.google.android.gms.maps.model;

/**
 * Stand-in for play-services-maps' {@code com.google.android.gms.maps.model.CircleOptions} (see
 * {@link LatLng}). What a new circle starts with; the radius is in metres.
 */
public final class CircleOptions {

    private LatLng center;
    private double radius;
    private int fillColor;
    private int strokeColor;
    private boolean clickable;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public CircleOptions clickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    boolean isClickable() {
        return clickable;
    }
}
