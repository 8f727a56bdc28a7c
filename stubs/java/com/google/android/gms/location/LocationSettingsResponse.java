package com.google.android.gms.location;

/**
 * Stand-in for play-services-location's {@code com.google.android.gms.location.LocationSettingsResponse}
 * (see {@link SettingsClient}). The answer of a settings check that passed.
 */
public class LocationSettingsResponse {

    private final LocationSettingsStates locationSettingsStates;

    LocationSettingsResponse(LocationSettingsStates locationSettingsStates) {
        this.locationSettingsStates = locationSettingsStates;
    }

    public LocationSettingsStates getLocationSettingsStates() {
        return locationSettingsStates;
    }
}
