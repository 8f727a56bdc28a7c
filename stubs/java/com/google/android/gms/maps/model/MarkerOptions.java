package com.google.android.gms.maps.model;

/**
 * Stand-in for play-services-maps' {@code com.google.android.gms.maps.model.MarkerOptions} (see
 * {@link LatLng}). What a new marker starts with.
 */
public final class MarkerOptions {

    LatLng position;
    boolean draggable;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
