/*
 * Starts work with OSM maps through the app, runs the work service by hand, then feeds one GPS fix
 * and polls the map until the car marker stands at it. Only the storage permissions are granted in
 * this test. The location name is read once the marker has moved.
 */
package mobi.prironix.driver.ui.fragment.work;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import mobi.prironix.common.map.MapProvider;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.driver.AppTest;
import mobi.prironix.driver.R;
import mobi.prironix.driver.ServerDriver;
import mobi.prironix.driver.service.WorkStartedForegroundService;
import mobi.prironix.driver.storage.ApplicationSettingsLocalStore;
import mobi.prironix.driver.storage.WorkLocalStore;
import mobi.prironix.driver.ui.activity.MainActivity;
import mobi.prironix.stub.server.StandInServer;

import static mobi.prironix.driver.ServerDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * On the work map the own car marker moves to each position the GPS reports while the shift
 * runs, and the current location's name is shown.
 */
public class WorkMapFragmentTrackingTest extends AppTest {

    private StandInServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void carMarkerFollowsGpsAndLocationNameShown() throws Exception {
        server = StandInServer.start();
        server.pointApp();
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ServerDriver.register(server);
        // Set after registration and before launch, so the work map is built with osmdroid and the
        // container's child is a MapView.
        LocalStoreFactory.getLocalStore(ApplicationSettingsLocalStore.class).setMapProvider(MapProvider.osm);
        MainActivity activity = ServerDriver.launchAndStartWork().get();
        waitFor(LocalStoreFactory.getLocalStore(WorkLocalStore.class)::isWorkActive);
        // The host's part: the foreground service the start asked for runs and tracks the position.
        Robolectric.buildService(WorkStartedForegroundService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        ServerDriver.feedGpsFix(50.4620, 30.5300);
        MapView map = (MapView) ((ViewGroup) activity.findViewById(R.id.map_container)).getChildAt(0);
        // The marker moves asynchronously, so the check is polled.
        waitFor(() -> carAt(map, 50.4620, 30.5300));

        assertEquals("Kyiv", ((TextView) activity.findViewById(R.id.tv_location_name)).getText().toString());
    }

    /**
     * True only when the map holds exactly one Marker overlay and one of them lies within 1e-6
     * degrees of the fix in both axes, so a second marker added at the new position instead of
     * moving the first makes it false. For a latitude of 50.4620, a marker at 50.4619995 passes
     * and one at 50.4619 fails.
     */
    private static boolean carAt(MapView map, double lat, double lng) {
        int cars = 0;
        boolean at = false;
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Marker) {
                cars++;
                at |= Math.abs(((Marker) overlay).getPosition().getLatitude() - lat) < 1e-6
                        && Math.abs(((Marker) overlay).getPosition().getLongitude() - lng) < 1e-6;
            }
        }
        return cars == 1 && at;
    }
}
