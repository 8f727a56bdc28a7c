/*
 * Drives DefaultLocationTracker with positions pushed through Robolectric's ShadowLocationManager
 * and collects every LocationTrackEvent it posts on the default EventBus. setUp grants
 * fine-location permission, configures a fresh LocationLocalStore in LocalStoreFactory and
 * subscribes the test to the bus. tearDown unsubscribes and releases the store, so each test
 * starts with no configured store. The test checks the number and values of posted points, and the
 * tracker's last point before and after stopTracking.
 */
package mobi.prironix.driver.component.impl;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mobi.prironix.common.model.location.LocationPoint;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.storage.LocationLocalStore;
import mobi.prironix.driver.AppTest;
import mobi.prironix.driver.component.LocationTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * While the driver works, the tracker posts every position the device reports (fed here through
 * Robolectric's LocationManager) and keeps the last one. (AppTest drops the default event bus made
 * here, which the app installs itself in later tests.)
 */
@Config(application = Application.class)
public class DefaultLocationTrackerTest extends AppTest {

    /**
     * Filled by onEvent in posting order. Each test instance gets a new list, so counts start at
     * zero in every test.
     */
    private final List<LocationPoint> tracked = new ArrayList<>();
    private ShadowLocationManager locationManager;

    @Before
    public void setUp() {
        Application application = RuntimeEnvironment.getApplication();
        // Granted before any tracker is created, so the tracker asks for location updates with
        // fine-location permission already held.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE));
        // Released first so that any store left configured by an earlier test is dropped before
        // this test's LocationLocalStore is configured.
        LocalStoreFactory.release();
        LocalStoreFactory.configure(new LocationLocalStore(application));
        // Registering makes onEvent receive the tracker's posts. It must be undone in tearDown,
        // because the default bus outlives the test.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        LocalStoreFactory.release();
    }

    @Subscribe
    public void onEvent(LocationTracker.LocationTrackEvent event) {
        tracked.add(event.getLocationPoint());
    }

    @Test
    public void postsEachFedPositionUntilStopped() {
        DefaultLocationTracker tracker = new DefaultLocationTracker(RuntimeEnvironment.getApplication());
        tracker.startTracking();

        feed(50.4501, 30.5234);
        // Runs the main-looper tasks due within two seconds of simulated time, so anything the
        // tracker queues on the main thread is delivered before the next feed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        feed(50.4521, 30.5254);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(2, tracked.size());
        assertEquals(50.4521, tracked.get(1).getLat(), 1e-9);
        assertEquals(30.5254, tracker.getLastLocationPoint().getLng(), 1e-9);

        // After stopping, the third fed position must add no event, and the last point is cleared
        // to null.
        tracker.stopTracking();
        feed(50.4541, 30.5274);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, tracked.size());
        assertNull(tracker.getLastLocationPoint());
    }

    private void feed(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Both the wall-clock and the elapsed-realtime stamps are set from the current clocks, so
        // the fix carries current timestamps.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locationManager.simulateLocation(location);
    }
}
