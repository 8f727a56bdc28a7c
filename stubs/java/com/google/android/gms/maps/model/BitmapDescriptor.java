package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for play-services-maps' {@code com.google.android.gms.maps.model.BitmapDescriptor} (see
 * {@link LatLng}). A marker's icon; the stand-in map draws nothing, but a marker is tapped within
 * its icon's size.
 */
public final class BitmapDescriptor {

    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
