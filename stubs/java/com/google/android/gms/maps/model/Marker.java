package com.google.android.gms.maps.model;

import java.util.Collection;

/**
 * Stand-in for play-services-maps' {@code com.google.android.gms.maps.model.Marker} (see
 * {@link LatLng}). A marker on the stand-in map: it keeps its position, icon and whether it may be
 * dragged, and leaves the map's collection when removed.
 */
public final class Marker {

    /**
     * Tap size of a marker with no icon of its own, in dp.
     */
    private static final int DEFAULT_ICON_SIZE_DP = 32;

    private final Collection<Marker> owner;
    private LatLng position;
    private BitmapDescriptor icon;
    private final boolean draggable;

    /**
     * Made by the stand-in map, which passes the collection it keeps its markers in.
     */
    public Marker(MarkerOptions options, Collection<Marker> owner) {
        this.owner = owner;
        this.position = options.position;
        this.icon = options.icon;
        this.draggable = options.draggable;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void remove() {
        owner.remove(this);
    }

    /**
     * Used by the stand-in map: whether a tap at (dx, dy) pixels from the marker's point hits the
     * icon, which stands centred above that point.
     */
    public boolean isHit(float dx, float dy, float density) {
        float width = icon == null || icon.bitmap == null ? DEFAULT_ICON_SIZE_DP * density : icon.bitmap.getWidth();
        float height = icon == null || icon.bitmap == null ? DEFAULT_ICON_SIZE_DP * density : icon.bitmap.getHeight();
        return Math.abs(dx) <= width / 2 && dy <= 0 && dy >= -height;
    }
}
