package com.google.android.gms.maps.model;

import java.util.Collection;

/**
 * Stand-in for play-services-maps' {@code com.google.android.gms.maps.model.Polyline} (see
 * {@link LatLng}). A polyline on the stand-in map: it keeps its options and leaves the map's
 * collection when removed.
 */
public final class Polyline {

    private final PolylineOptions options;
    private final Collection<Polyline> owner;

    /**
     * Made by the stand-in map, which passes the collection it keeps its polylines in.
     */
    public Polyline(PolylineOptions options, Collection<Polyline> owner) {
        this.options = options;
        this.owner = owner;
    }

    public void remove() {
        owner.remove(this);
    }
}
