package com.google.android.gms.maps;

/**
 * Stand-in for play-services-maps' {@code com.google.android.gms.maps.OnMapReadyCallback} (see
 * {@link MapView}). Hears when the map can be used.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
