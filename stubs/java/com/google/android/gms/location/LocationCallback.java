package com.google.android.gms.location;

/**
 * Stand-in for play-services-location's {@code com.google.android.gms.location.LocationCallback} (see
 * {@link FusedLocationProviderClient}). Receives the positions of a location request.
 */
public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
