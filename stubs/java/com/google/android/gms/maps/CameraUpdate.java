package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Stand-in for play-services-maps' {@code com.google.android.gms.maps.CameraUpdate} (see
 * {@link MapView}). A camera move, worked out against the map's size when it is applied.
 */
public abstract class CameraUpdate {

    CameraUpdate() {
    }

    abstract CameraPosition apply(CameraPosition current, int width, int height, float density);
}
