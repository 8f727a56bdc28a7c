package com.google.android.gms.maps.model;

import java.util.Collection;

/**
 * Stand-in for play-services-maps' {@code com.google.android.gms.maps.model.Polygon} (see
 * {@link LatLng}). A polygon on the stand-in map: it keeps its options and leaves the map's
 * collection when removed.
 */
public final class Polygon {

    private final PolygonOptions options;
    private final Collection<Polygon> owner;

    /**
     * Made by the stand-in map, which passes the collection it keeps its polygons in.
     */
    public Polygon(PolygonOptions options, Collection<Polygon> owner) {
        this.options = options;
        this.owner = owner;
    }

    public void remove() {
        owner.remove(this);
    }
}
