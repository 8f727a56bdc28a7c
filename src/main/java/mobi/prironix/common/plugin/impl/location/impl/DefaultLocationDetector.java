/*
 * Obtains one high-accuracy location fix through the fused location provider.
 * requestHighAccuracyCurrentLocation stores the listener, creates the client and, if
 * ACCESS_FINE_LOCATION is held, checks location settings. Otherwise executeProtectAction runs that
 * check later. A passing check starts updates. A resolvable failure shows the system dialog, whose
 * answer returns through onActivityResult and either repeats the check or reports the feature
 * disabled. A non-null mFusedLocationClient marks a live request. The first location result, the
 * 10-second timer or cancel releases the client, so late callbacks see null and stop.
 */
package mobi.prironix.common.plugin.impl.location.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.TimeUnit;

import mobi.prironix.common.model.Cancelable;
import mobi.prironix.common.model.LocationNotAvailableException;
import mobi.prironix.common.model.location.LocationPoint;
import mobi.prironix.common.plugin.PluginPermissionCodes;
import mobi.prironix.common.plugin.impl.AbstractPermissionPlugin;
import mobi.prironix.common.plugin.impl.PermissionListener;
import mobi.prironix.common.plugin.impl.location.LocationDetector;
import mobi.prironix.common.utils.LogUtils;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

/**
 * Generalized wrapper for detect location.
 *
 */
public class DefaultLocationDetector extends AbstractPermissionPlugin implements LocationDetector, Cancelable {

	/**
	 * Request code for the settings-resolution dialog that is opened with
	 * startIntentSenderForResult.
	 */
	private static final int CHECK_SETTINGS_REQUEST_CODE = 303;
	private static final int PERMISSION_REQUEST_CODE = PluginPermissionCodes.LOCATION_DETECTOR_PERMISSION_REQUEST_CODE;

	/**
	 * Request interval between 2 location updates.
	 */
	private static final long LOCATION_REQUEST_INTERVAL = TimeUnit.SECONDS.toMillis(2);
	/**
	 * The fastest accepted rate is one update every 1000 ms, against the requested 2000 ms
	 * interval.
	 */
	private static final long FAST_LOCATION_REQUEST_INTERVAL = TimeUnit.SECONDS.toMillis(1);

	/**
	 * Timed out for location detect.
     */
	private static final long LOCATION_REQUEST_TIMED_OUT = TimeUnit.SECONDS.toMillis(10);

	/**
	 * Built once and reused by each settings check and update request, so each check changes this
	 * shared instance.
	 */
	private final LocationRequest locationRequest = createLocationRequest();
	/**
	 * A single callback instance lets removeLocationUpdates match the one passed to
	 * requestLocationUpdates.
	 */
	private final LocationCallback mLocationCallback = createLocationCallback();
	/**
	 * Null means no active request: never started, already answered, timed out or cancelled.
	 */
	private FusedLocationProviderClient mFusedLocationClient;
	private LocationDetectListener listener;
	/**
	 * At most one timer is live, because every start and stop goes through
	 * cancelRequestLocationTimeoutHandler.
	 */
	private RequestLocationTimeoutHandler requestLocationTimeoutHandler;

	public DefaultLocationDetector(Fragment fragment) {
		super(fragment);
	}

	@Override
	public Cancelable requestHighAccuracyCurrentLocation(@NonNull LocationDetectListener listener) {
		LogUtils.LOGD(TAG, "request current location");
		this.listener = listener;
		// A fresh client is made per call, which also lets a detector be reused after cancel.
		mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
		if (isPermissionsGranted(ACCESS_FINE_LOCATION)) {
			checkLocationSettings();
		}
		// The detector itself is the Cancelable; cancel ends whatever request is in progress.
		return this;
	}

	private void checkLocationSettings() {
		// Stops a timer left from an earlier check so that two timeouts cannot both fire.
		cancelRequestLocationTimeoutHandler();
		// The expiration counts from when it is set, so it is set again for each check.
		locationRequest.setExpirationDuration(LOCATION_REQUEST_TIMED_OUT);
		SettingsClient client = LocationServices.getSettingsClient(getActivity());
		LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder()
				.addLocationRequest(locationRequest)
				.build();
		Task<LocationSettingsResponse> task = client.checkLocationSettings(settingsRequest);
		// Both listeners run asynchronously, and each first checks that the client still exists.
		task.addOnSuccessListener(this::requestCurrentLocation);
		task.addOnFailureListener(this::resolveLocationSettingError);
		// The 10-second timer covers the settings check and the wait for a fix, ending in
		// onLocationRequestTimedOut.
		requestLocationTimeoutHandler = new RequestLocationTimeoutHandler();
		requestLocationTimeoutHandler.start();
		LogUtils.LOGD(TAG, "Location timeout handler started");
	}

	@SuppressLint("MissingPermission")
	private void requestCurrentLocation(LocationSettingsResponse locationSettingsResponse) {
		if (mFusedLocationClient == null) {
			return;
		}
		LogUtils.LOGD(TAG, "Request location updates: %s", getLocationSettingsStates(locationSettingsResponse));
		// Updates keep arriving until releaseFusedLocationClient removes the callback, which the
		// first result does.
		mFusedLocationClient.requestLocationUpdates(locationRequest, mLocationCallback, null);
	}

	/**
	 * Used only for the debug log.
	 */
	private String getLocationSettingsStates(LocationSettingsResponse locationSettingsResponse) {
		LocationSettingsStates states = locationSettingsResponse.getLocationSettingsStates();
		return String.format("GPS: [present=%s, usable=%s], BLE: [present=%s, usable=%s], Location: [present=%s, usable=%s], Network Location: [present=%s, usable=%s],",
				states.isGpsPresent(), states.isGpsUsable(),
				states.isBlePresent(), states.isBleUsable(),
				states.isLocationPresent(), states.isLocationUsable(),
				states.isNetworkLocationPresent(), states.isNetworkLocationUsable());
	}

	private void resolveLocationSettingError(Exception e) {
		if (mFusedLocationClient == null) {
			return;
		}
		// Only a resolvable failure can show the enable-location dialog. A SendIntentException
		// falls through and is reported through onLocationFailed like any other error.
		if (e instanceof ResolvableApiException) {
			try {
				LogUtils.LOGD(TAG, "GPS is disabled: %s, Show GPS activate dialog", e.getMessage());
				ResolvableApiException apiException = (ResolvableApiException) e;
				fragment.startIntentSenderForResult(apiException.getResolution().getIntentSender(), CHECK_SETTINGS_REQUEST_CODE,
						null, 0, 0, 0, null);
				return;
			} catch (IntentSender.SendIntentException sendIntentException) {
				// Ignore.
			}
		}
		LogUtils.LOGE(TAG, "Resolve location setting failed", e);
		listener.onLocationFailed(e);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CHECK_SETTINGS_REQUEST_CODE) {
			// The timer stops when the dialog returns; on acceptance checkLocationSettings starts
			// a new one.
			cancelRequestLocationTimeoutHandler();
			if (mFusedLocationClient == null) {
				// The request already timed out or was cancelled while the dialog was shown.
				return true;
			}
			if (resultCode == Activity.RESULT_OK) {
				LogUtils.LOGD(TAG, "GPS activation accepted");
				checkLocationSettings();
			} else {
				LogUtils.LOGD(TAG, "GPS activation rejected");
				listener.onLocationDetectDisabled();
			}
			return true;
		}
		return false;
	}

	@Override
	protected PermissionListener getPermissionListener() {
		return listener;
	}

	@Override
	protected void executeProtectAction() {
		checkLocationSettings();
	}

	/**
	 * Listener, client and timer are all cleared, so no callback from this request reaches the old
	 * listener afterwards.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		listener = null;
		releaseFusedLocationClient();
		cancelRequestLocationTimeoutHandler();
	}

	/**
	 * Same teardown as onDestroy; a later requestHighAccuracyCurrentLocation sets a new listener
	 * and client.
	 */
	@Override
	public void cancel() {
		onDestroy();
		LogUtils.LOGI(TAG, "Detect current location by GPS request canceled");
	}


	/**
	 * Interval 2000 ms, fastest interval 1000 ms, high-accuracy priority and expiry 10000 ms.
	 */
	private LocationRequest createLocationRequest() {
		LocationRequest locationRequest = LocationRequest.create();
		locationRequest.setInterval(LOCATION_REQUEST_INTERVAL);
		locationRequest.setFastestInterval(FAST_LOCATION_REQUEST_INTERVAL);
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setExpirationDuration(LOCATION_REQUEST_TIMED_OUT);
		return locationRequest;
	}

	private LocationCallback createLocationCallback() {
		return new LocationCallback() {


			@Override
			public void onLocationResult(LocationResult result) {
				// Only the newest location in the batch is used.
				Location currentLocation = result.getLastLocation();
				// The timer is cancelled first so onLocationRequestTimedOut cannot follow a
				// delivered result.
				cancelRequestLocationTimeoutHandler();
				LogUtils.LOGD(TAG, "Retrieved current location: %s", currentLocation);
				if (currentLocation != null) {
					listener.onLocationSuccess(new LocationPoint(currentLocation));
					// Updates are removed after any result. An empty result reports failure.
					releaseFusedLocationClient();
				} else {
					listener.onLocationFailed(new LocationNotAvailableException());
					releaseFusedLocationClient();
				}
			}

		};
	}

	/**
	 * Safe to call repeatedly; the null check makes a second call do nothing.
	 */
	private void releaseFusedLocationClient() {
		if (mFusedLocationClient != null) {
			mFusedLocationClient.removeLocationUpdates(mLocationCallback);
			mFusedLocationClient = null;
			LogUtils.LOGD(TAG, "Fused location client released");
		}
	}

	private void cancelRequestLocationTimeoutHandler() {
		if (requestLocationTimeoutHandler != null) {
			requestLocationTimeoutHandler.cancel();
			requestLocationTimeoutHandler = null;
			LogUtils.LOGD(TAG, "Location timeout handler cancelled");
		}
	}

	@Override
	protected int getPermissionRequestCode() {
		return PERMISSION_REQUEST_CODE;
	}



	/**
	 * Counts down once over 10000 ms; the tick interval equals the total, and only onFinish acts.
	 */
	private final class RequestLocationTimeoutHandler extends CountDownTimer {

		private RequestLocationTimeoutHandler() {
			super(LOCATION_REQUEST_TIMED_OUT, LOCATION_REQUEST_TIMED_OUT);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Do nothing.
		}

		@Override
		public void onFinish() {
			// The client is released before the listener is told, so no location result can arrive
			// after the timeout report.
			releaseFusedLocationClient();
			listener.onLocationRequestTimedOut();
		}

	}

}
