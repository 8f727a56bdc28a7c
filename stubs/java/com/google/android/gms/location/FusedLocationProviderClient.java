package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for play-services-location's
 * {@code com.google.android.gms.location.FusedLocationProviderClient}: the served client only talks
 * to the Google Play services program, which is absent here (under Robolectric it cannot even be
 * built). Positions come from {@link LocationManager} instead, from the provider the request's
 * priority asks for; a run feeds them through Robolectric's ShadowLocationManager.
 */
public class FusedLocationProviderClient {

    private final LocationManager locationManager;
    private final Map<LocationCallback, Registration> registrations = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Each position the provider reports goes to the callback as a result, on the looper given or
     * else on the calling thread's. A callback already registered is replaced.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        Looper callbackLooper = looper != null ? looper : Looper.myLooper();
        Registration registration = new Registration(callback, new Handler(callbackLooper));
        registrations.put(callback, registration);
        locationManager.requestLocationUpdates(request.getProvider(), request.getMinTime(),
                request.getSmallestDisplacement(), registration, callbackLooper);
        if (request.getExpirationDuration() != Long.MAX_VALUE) {
            registration.handler.postDelayed(registration.expiry, request.getExpirationDuration());
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        Registration registration = registrations.remove(callback);
        if (registration != null) {
            registration.handler.removeCallbacks(registration.expiry);
            locationManager.removeUpdates(registration);
        }
        return Tasks.forResult(null);
    }

    private final class Registration implements LocationListener {

        private final LocationCallback callback;
        private final Handler handler;
        private final Runnable expiry;

        private Registration(LocationCallback callback, Handler handler) {
            this.callback = callback;
            this.handler = handler;
            this.expiry = () -> removeLocationUpdates(callback);
        }

        @Override
        public void onLocationChanged(Location location) {
            callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
        }

        @Override
        public void onStatusChanged(String provider, int status, android.os.Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
