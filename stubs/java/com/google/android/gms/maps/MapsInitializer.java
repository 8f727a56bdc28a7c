package com.google.android.gms.maps;

import android.content.Context;

/**
 * Stand-in for play-services-maps' {@code com.google.android.gms.maps.MapsInitializer} (see
 * {@link MapView}). The served one readies the maps classes that talk to Google Play services; the
 * stand-in map has nothing to ready.
 */
public final class MapsInitializer {

    public static void initialize(Context context) {
    }

    private MapsInitializer() {
    }
}
