package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for play-services-maps' {@code com.google.android.gms.maps.model.BitmapDescriptorFactory}
 * (see {@link LatLng}).
 */
public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }

    private BitmapDescriptorFactory() {
    }
}
