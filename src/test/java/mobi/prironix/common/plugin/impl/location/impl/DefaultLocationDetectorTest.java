/*
 * Runs DefaultLocationDetector inside a fragment attached to a Robolectric FragmentActivity, with
 * fine location granted, and records every listener callback in one list, so a test can check both
 * what was delivered and that nothing else was. Positions are pushed in through
 * ShadowLocationManager.simulateLocation. The main looper is idled after each step so that work
 * posted by the detector runs before the next step or assert.
 */
package mobi.prironix.common.plugin.impl.location.impl;

import mobi.prironix.driver.AppTest;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

import mobi.prironix.common.model.location.LocationPoint;
import mobi.prironix.common.plugin.FragmentPlugin;
import mobi.prironix.common.plugin.impl.location.LocationDetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start flow's location step: the detector checks the location settings and hands on the first
 * position the device reports (fed here through Robolectric's LocationManager).
 */
public class DefaultLocationDetectorTest extends AppTest {

    /**
     * Callbacks in the order they arrive; the ones without a payload are recorded as marker
     * strings.
     */
    private final List<Object> results = new ArrayList<>();
    private ShadowLocationManager locationManager;
    private Fragment fragment;

    private final LocationDetector.LocationDetectListener listener = new LocationDetector.LocationDetectListener() {
        @Override
        public void onLocationSuccess(@NonNull LocationPoint locationPoint) {
            results.add(locationPoint);
        }

        @Override
        public void onLocationDetectDisabled() {
            results.add("disabled");
        }

        @Override
        public void onLocationFailed(@NonNull Exception e) {
            results.add(e);
        }

        @Override
        public void onLocationRequestTimedOut() {
            results.add("timed out");
        }

        @Override
        public void onPermissionsDenied(FragmentPlugin plugin, String... permissions) {
            results.add("denied");
        }
    };

    @Before
    public void setUp() {
        Application application = RuntimeEnvironment.getApplication();
        // Granted on the application before any test builds a detector.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE));
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        fragment = new Fragment();
        // commitNow attaches the fragment at once, so getActivity is already set when the detector
        // is built from it.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "host").commitNow();
    }

    @Test
    public void deliversTheFirstFedPosition() {
        new DefaultLocationDetector(fragment).requestHighAccuracyCurrentLocation(listener);
        // Lets the detector's request, posted to the main looper, run before any fix is fed.
        shadowOf(Looper.getMainLooper()).idle();

        feed(50.4501, 30.5234);
        shadowOf(Looper.getMainLooper()).idle();

        // A size of exactly 1 also shows that no disabled, failed, timed-out or denied callback
        // fired.
        assertEquals(1, results.size());
        LocationPoint point = (LocationPoint) results.get(0);
        assertEquals(50.4501, point.getLat(), 1e-9);
        assertEquals(30.5234, point.getLng(), 1e-9);
    }

    @Test
    public void gpsOffAsksForTheSettingsThenDeliversOnceTurnedOn() {
        // The GPS provider is turned off before the request, so the detector has to send the user
        // to the settings.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        DefaultLocationDetector detector = new DefaultLocationDetector(fragment);
        detector.requestHighAccuracyCurrentLocation(listener);
        shadowOf(Looper.getMainLooper()).idle();
        // The location settings screen was opened for the detector's answer.
        assertEquals(303, shadowOf(fragment.getActivity()).getLastIntentSenderRequest().requestCode & 0xffff);
        // While the settings screen is open, nothing has been reported yet.
        assertTrue(results.isEmpty());

        // The user turns satellites on in the settings screen and comes back.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The settings result is handed to the detector directly; true shows that it took request
        // code 303 as its own.
        assertTrue(detector.onActivityResult(303, Activity.RESULT_OK, null));
        shadowOf(Looper.getMainLooper()).idle();
        feed(46.4825, 30.7233);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(46.4825, ((LocationPoint) results.get(0)).getLat(), 1e-9);
    }

    /**
     * The fix is stamped with the current wall clock and elapsed-realtime clock so that it carries
     * up-to-date times.
     */
    private void feed(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locationManager.simulateLocation(location);
    }
}
