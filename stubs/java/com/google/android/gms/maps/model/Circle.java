package com.google.android.gms.maps.model;

import android.location.Location;

import java.util.Collection;

/**
 * Stand-in for play-services-maps' {@code com.google.android.gms.maps.model.Circle} (see
 * {@link LatLng}). A circle on the stand-in map: it keeps its options and tag, and leaves the map's
 * collection when removed.
 */
public final class Circle {

    private final CircleOptions options;
    private final Collection<Circle> owner;
    private Object tag;

    /**
     * Made by the stand-in map, which passes the collection it keeps its circles in.
     */
    public Circle(CircleOptions options, Collection<Circle> owner) {
        this.options = options;
        this.owner = owner;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void remove() {
        owner.remove(this);
    }

    /**
     * Used by the stand-in map: whether a tap at the point falls on this circle and may be clicked.
     */
    public boolean isHit(LatLng point) {
        if (!options.isClickable()) {
            return false;
        }
        float[] distance = new float[1];
        Location.distanceBetween(options.getCenter().latitude, options.getCenter().longitude,
                point.latitude, point.longitude, distance);
        return distance[0] <= options.getRadius();
    }
}
