package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

/**
 * Stand-in for play-services-location's {@code com.google.android.gms.location.LocationResult} (see
 * {@link FusedLocationProviderClient}). The positions of one delivery, oldest first.
 */
public final class LocationResult {

    private final List<Location> locations;

    LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    /**
     * The newest position, or null when the delivery has none.
     */
    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }
}
