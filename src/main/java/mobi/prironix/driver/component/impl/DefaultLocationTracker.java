/*
 * Tracks the device position through the fused location client and posts each new point as a
 * LocationTrackEvent on the default EventBus. It also posts a GPSStateEvent when the GNSS engine
 * starts or stops. The last point is seeded from the stored account location, so
 * getLastLocationPoint can return a value before any fix arrives. startTracking needs fine
 * location permission and registers both callbacks. stopTracking unregisters them and nulls the
 * context, client and manager, so it acts only once.
 */
package mobi.prironix.driver.component.impl;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.util.concurrent.TimeUnit;

import mobi.prironix.common.model.location.AccountLocation;
import mobi.prironix.common.model.location.LocationPoint;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.storage.LocationLocalStore;
import mobi.prironix.common.utils.AndroidUtils;
import mobi.prironix.common.utils.LogUtils;
import mobi.prironix.driver.component.LocationTracker;

import org.greenrobot.eventbus.EventBus;

public class DefaultLocationTracker implements LocationTracker {

    private static final String TAG = LogUtils.makeLogTag(DefaultLocationTracker.class);
    /**
     * Updates are asked for every 2 s, accepted as often as every 1 s, and only after the device
     * moves at least 5 m.
     */
    private static final float SMALLEST_DISPLACEMENT_IN_METERS = 5;
    private static final long FAST_LOCATION_REQUEST_INTERVAL = TimeUnit.SECONDS.toMillis(1);
    private static final long LOCATION_REQUEST_INTERVAL = TimeUnit.SECONDS.toMillis(2);
    private Context context;

    private LocationManager locationManager;

    private final EventBus eventBus = EventBus.getDefault();

    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback mLocationCallback;

    private LocationPoint lastLocationPoint;

    /**
     * Typed Object because it holds a GnssStatus.Callback or a GpsStatus.Listener, depending on
     * API level; start and stop pick the cast with the same version check.
     */
    private Object gnssStatusCallback;

    public DefaultLocationTracker(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        this.mLocationCallback = createLocationCallback();

        LocationLocalStore localStore = LocalStoreFactory.getLocalStore(LocationLocalStore.class);
        if (localStore.hasAccountLocation()) {
            AccountLocation accountLocation = localStore.getAccountLocation();
            // The stored account location is the fallback until the first fix; LocationPoint takes
            // longitude first.
            lastLocationPoint = new LocationPoint(accountLocation.getLng().doubleValue(), accountLocation.getLat().doubleValue());
        }
    }

    private LocationCallback createLocationCallback() {
        return new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Only the newest location in the batch is used; a null result is logged, and
                // nothing is posted.
                Location lastLocation = locationResult.getLastLocation();
                if (lastLocation != null) {
                    lastLocationPoint = new LocationPoint(lastLocation.getLongitude(), lastLocation.getLatitude());
                    eventBus.post(new LocationTrackEvent(lastLocationPoint));
                    LogUtils.LOGD(TAG, "Current location update: %s", lastLocationPoint);
                } else {
                    LogUtils.LOGE(TAG, "Last location not found");
                }
            }
        };
    }

    private LocationRequest createLocationRequest() {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setSmallestDisplacement(SMALLEST_DISPLACEMENT_IN_METERS);
        locationRequest.setInterval(LOCATION_REQUEST_INTERVAL);
        locationRequest.setFastestInterval(FAST_LOCATION_REQUEST_INTERVAL);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return locationRequest;
    }

    @Override
    public void startTracking() {
        LogUtils.LOGD(TAG, "Start location tracking");
        // Fails before anything is registered, so there is nothing to undo.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new IllegalArgumentException("Permission " + Manifest.permission.ACCESS_FINE_LOCATION + " is not granted");
        }
        mFusedLocationClient.requestLocationUpdates(createLocationRequest(), mLocationCallback, null);

        //noinspection deprecation
        if (AndroidUtils.isAndroid_7_0_OrHigher()) {
            // Android 7.0 and above use GnssStatus callbacks; older versions use the deprecated
            // GpsStatus listener.
            gnssStatusCallback = new GnssStatus.Callback() {

                @Override
                public void onStarted() {
                    eventBus.post(new GPSStateEvent(true));
                }

                @Override
                public void onStopped() {
                    eventBus.post(new GPSStateEvent(false));
                }
            };
            locationManager.registerGnssStatusCallback((GnssStatus.Callback) gnssStatusCallback);
        } else {
            gnssStatusCallback = (GpsStatus.Listener) i -> {
                // Other GpsStatus event codes, such as fix or satellite updates, are ignored.
                if (i == GpsStatus.GPS_EVENT_STARTED) {
                    eventBus.post(new GPSStateEvent(true));
                } else if (i == GpsStatus.GPS_EVENT_STOPPED) {
                    eventBus.post(new GPSStateEvent(false));
                }
            };
            locationManager.addGpsStatusListener((GpsStatus.Listener) gnssStatusCallback);
        }
    }

    @Override
    @Nullable
    public LocationPoint getLastLocationPoint() {
        LogUtils.LOGD(TAG, "getLastLocationPoint: %s", lastLocationPoint);
        return lastLocationPoint;
    }

    @Override
    public void stopTracking() {
        // A null context marks the tracker as already stopped, so a second call returns at once.
        if (context == null)
            return;
        context = null;
        // After stopping, getLastLocationPoint returns null, not the seeded or last fix.
        lastLocationPoint = null;

        // Updates are removed while the client and callback are still set, before both are nulled.
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        mLocationCallback = null;
        mFusedLocationClient = null;

        //noinspection deprecation
        if (AndroidUtils.isAndroid_7_0_OrHigher()) {
            // If startTracking never ran, gnssStatusCallback is null, and only an error is logged.
            if (gnssStatusCallback != null)
                locationManager.unregisterGnssStatusCallback((GnssStatus.Callback) gnssStatusCallback);
            else LogUtils.LOGE(TAG, "gnssStatusCallback is null");
        } else {
            if (gnssStatusCallback != null)
                locationManager.removeGpsStatusListener((GpsStatus.Listener) gnssStatusCallback);
            else LogUtils.LOGE(TAG, "gnssStatusCallback is null");
        }

        locationManager = null;

        LogUtils.LOGD(TAG, "Stop location tracking");
    }
}
