package com.google.android.gms.maps.model;

/**
 * Stand-in for play-services-maps' {@code com.google.android.gms.maps.model.VisibleRegion} (see
 * {@link LatLng}). The part of the world the map view shows.
 */
public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
