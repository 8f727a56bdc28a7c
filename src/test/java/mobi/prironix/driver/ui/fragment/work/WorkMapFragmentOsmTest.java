/*
 * Sets up a stored driver who is already at work without asking the server to start: the map
 * provider is set to OSM, and WorkLocalStore gets a started session parsed from JSON with the
 * account location as the work place. Launching MainActivity then opens the work map directly, and
 * the test inspects the first child of the map container, its size and its overlays.
 */
package mobi.prironix.driver.ui.fragment.work;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import mobi.prironix.common.map.MapProvider;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.storage.LocationLocalStore;
import mobi.prironix.common.utils.DateTimeUtils;
import mobi.prironix.common.utils.GsonUtils;
import mobi.prironix.driver.AppTest;
import mobi.prironix.driver.R;
import mobi.prironix.driver.RegisteredDriver;
import mobi.prironix.driver.model.rest.response.work.WorkStartResponse;
import mobi.prironix.driver.storage.ApplicationSettingsLocalStore;
import mobi.prironix.driver.storage.WorkLocalStore;
import mobi.prironix.driver.ui.activity.MainActivity;
import mobi.prironix.stub.server.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A driver who chose the OSM maps and is at work sees the work map drawn by osmdroid, with the own
 * car marker on it, though no tile server can be reached.
 */
public class WorkMapFragmentOsmTest extends AppTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        server.pointApp();
        // Granted on the application shadow before launch, so the storage and location permission
        // checks pass without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        RegisteredDriver.store(true);
        LocalStoreFactory.getLocalStore(ApplicationSettingsLocalStore.class).setMapProvider(MapProvider.osm);
        Gson gson = GsonUtils.createCustomBuilder().create();
        // The custom Gson reads this lenient JSON with unquoted names and single quotes; the
        // session end lies far beyond the time the test runs.
        WorkStartResponse started = gson.fromJson("{endSession:'2099-01-01T00:00:00Z',newSession:true,"
                + "balance:{balance:150,dailyPayment:50,minBalance:0}}", WorkStartResponse.class);
        // Stored as started now at the account location, so the launch finds an active shift.
        LocalStoreFactory.getLocalStore(WorkLocalStore.class).setWorkStarted(started, DateTimeUtils.nowInSeconds(),
                LocalStoreFactory.getLocalStore(LocationLocalStore.class).getAccountLocation());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void osmMapOpensWithTheCarOnIt() {
        MainActivity activity = RegisteredDriver.launch();
        // Two seconds of looper time let the map attach, lay out and add its overlays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(activity.getCurrentFragment() instanceof WorkMapFragment);
        View map = ((ViewGroup) activity.getCurrentFragment().getView().findViewById(R.id.map_container)).getChildAt(0);
        assertTrue(map instanceof MapView);
        // A zero size would mean the map was added but never laid out.
        assertTrue(map.getWidth() > 0 && map.getHeight() > 0);
        boolean carShown = false;
        for (Overlay overlay : ((MapView) map).getOverlays()) {
            // The check passes if at least one Marker overlay is present.
            carShown |= overlay instanceof Marker;
        }
        assertTrue(carShown);
    }
}
