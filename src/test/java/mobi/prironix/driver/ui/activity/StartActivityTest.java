package mobi.prironix.driver.ui.activity;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import mobi.prironix.common.map.MapProvider;
import mobi.prironix.common.model.location.AccountLocation;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.storage.LocationLocalStore;
import mobi.prironix.common.storage.UnitsLocalStore;
import mobi.prironix.driver.AppTest;
import mobi.prironix.driver.R;
import mobi.prironix.driver.ServerDriver;
import mobi.prironix.driver.storage.ApplicationSettingsLocalStore;
import mobi.prironix.driver.ui.fragment.Start3InputPhoneNumberFragment;
import mobi.prironix.stub.server.StandInServer;

import static mobi.prironix.driver.ui.activity.SignUpWizardActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start flow's first steps: the satellite fix is resolved by the server into the driver's
 * place and stored, the region's units and map are loaded and stored, and phone entry follows; a
 * fix that does not come offers one retry, then the map to pick the place on.
 */
public class StartActivityTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        server.pointApp();
        // The permission and the GPS feature are both set before any activity is built, since the
        // start screen decides its path when it is created.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void satelliteFixIsResolvedAndStoredThenRegionParamsThenPhoneEntry() throws Exception {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        idle();
        // The fix is fed only after setup and an idle, once the activity has had its turn on the
        // main looper.
        ServerDriver.feedGpsFix(50.4501, 30.5241);

        // The server answers on other threads, so waitFor alternates 25 ms sleeps with 25 ms of
        // looper time, up to 200 rounds (about 5 s), then fails if phone entry never came.
        waitFor(() -> activity.getCurrentFragment() instanceof Start3InputPhoneNumberFragment);
        AccountLocation location = LocalStoreFactory.getLocalStore(LocationLocalStore.class).getAccountLocation();
        assertEquals("UA", location.getCountry());
        // The 1e-6 tolerance holds the stored latitude to the value that was fed in.
        assertEquals(50.4501, location.getLat().doubleValue(), 1e-6);
        assertTrue(LocalStoreFactory.getLocalStore(UnitsLocalStore.class).isUnitsDefined());
        assertEquals(MapProvider.osm,
                LocalStoreFactory.getLocalStore(ApplicationSettingsLocalStore.class).getMapProvider());
    }

    @Test
    public void noFixOffersOneRetryThenTheMap() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        idle();
        // Eleven seconds of looper time pass with no fix fed, so the wait runs out and the retry
        // button is shown while the map stays hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        View retry = activity.findViewById(R.id.btn_action);
        assertTrue(retry.isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.map_container).getVisibility());

        retry.performClick();
        // A second timeout after the one retry shows the map instead of another retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.map_container).getVisibility());
    }

    /**
     * Runs only tasks already due and does not move the clock forward, unlike the idleFor calls
     * above.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
