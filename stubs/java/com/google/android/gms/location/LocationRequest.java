package com.google.android.gms.location;

/**
 * Stand-in for play-services-location's {@code com.google.android.gms.location.LocationRequest}: the
 * served client needs the Google Play services program, which is absent here (see
 * {@link FusedLocationProviderClient}). How often, how precisely and for how long positions are
 * wanted.
 */
public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    /**
     * The priority of a request that sets none.
     */
    private static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long interval;
    private long fastestInterval;
    private long expirationDuration = Long.MAX_VALUE;
    private float smallestDisplacement;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }

    /**
     * Updates stop by themselves this long after they were requested.
     */
    public LocationRequest setExpirationDuration(long millis) {
        this.expirationDuration = millis;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        this.smallestDisplacement = meters;
        return this;
    }

    /**
     * High accuracy needs satellites; any other priority makes do with the network provider.
     */
    String getProvider() {
        return priority == PRIORITY_HIGH_ACCURACY ? android.location.LocationManager.GPS_PROVIDER
                : android.location.LocationManager.NETWORK_PROVIDER;
    }

    /**
     * Never faster than the fastest interval; with none set, the interval itself.
     */
    long getMinTime() {
        return fastestInterval > 0 ? fastestInterval : interval;
    }

    long getExpirationDuration() {
        return expirationDuration;
    }

    float getSmallestDisplacement() {
        return smallestDisplacement;
    }
}
