package com.google.android.gms.location;

import android.content.Context;

/**
 * Stand-in for play-services-location's {@code com.google.android.gms.location.LocationServices}
 * (the served clients need the absent Google Play services program). Hands out the clients that
 * read {@link android.location.LocationManager}.
 */
public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }

    private LocationServices() {
    }
}
