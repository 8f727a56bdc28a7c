package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for play-services-location's {@code com.google.android.gms.location.SettingsClient}: the
 * served client only talks to the Google Play services program, which is absent here. The check
 * reads {@link LocationManager}: each request's provider (see {@link LocationRequest}) must be on.
 * If one is off, the failure can be resolved by the user through the system's location settings
 * screen; if the device lacks that provider, it cannot.
 */
public class SettingsClient {

    /**
     * Status code of a check that no change of settings can satisfy.
     */
    private static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private final Context context;
    private final LocationManager locationManager;

    SettingsClient(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        for (LocationRequest locationRequest : request.getLocationRequests()) {
            String provider = locationRequest.getProvider();
            if (!locationManager.getAllProviders().contains(provider)) {
                return Tasks.forException(new ApiException(new Status(SETTINGS_CHANGE_UNAVAILABLE,
                        "No " + provider + " location provider on this device")));
            }
            if (!locationManager.isProviderEnabled(provider)) {
                PendingIntent settings = PendingIntent.getActivity(context, 0,
                        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
                return Tasks.forException(new ResolvableApiException(new Status(CommonStatusCodes.RESOLUTION_REQUIRED,
                        "Location provider " + provider + " is off", settings)));
            }
        }
        return Tasks.forResult(new LocationSettingsResponse(new LocationSettingsStates(context, locationManager)));
    }
}
