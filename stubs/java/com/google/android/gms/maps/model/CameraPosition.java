package com.google.android.gms.maps.model;

/**
 * Stand-in for play-services-maps' {@code com.google.android.gms.maps.model.CameraPosition} (see
 * {@link LatLng}). Where the camera looks (the centre of the map view) and how close.
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
