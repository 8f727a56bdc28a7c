/*
 * Checks the path from the location on the work map to the city description, and from there to the
 * city's sectors on an osmdroid map. setUp registers a driver, grants storage permissions and
 * selects OSM as the map provider. tearDown releases the taximeter before stopping the server.
 * follow builds whichever activity the app started last from its intent and returns its first
 * fragment's container. sectors counts the Polygon overlays on the MapView that is the map
 * container's first child.
 */
package mobi.prironix.driver.ui.fragment.tool;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polygon;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import mobi.prironix.common.map.MapProvider;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.ui.fragment.BaseFragment;
import mobi.prironix.driver.AppTest;
import mobi.prironix.driver.R;
import mobi.prironix.driver.ServerDriver;
import mobi.prironix.driver.component.taximeter.impl.TaximeterFactory;
import mobi.prironix.driver.storage.ApplicationSettingsLocalStore;
import mobi.prironix.driver.storage.WorkLocalStore;
import mobi.prironix.driver.ui.activity.MainActivity;
import mobi.prironix.driver.ui.fragment.work.WorkMapFragment;
import mobi.prironix.stub.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * While working, the location on the work map opens the location description with the working
 * city, and its borders button opens the city's sectors, loaded from the server, on the map.
 */
public class MyLocationDescriptionFragmentTest extends AppTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        server.pointApp();
        ServerDriver.register(server);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // OSM is selected because sectors() only counts overlays when the container's first child
        // is a MapView; otherwise the count stays at zero and the final wait cannot succeed.
        LocalStoreFactory.getLocalStore(ApplicationSettingsLocalStore.class).setMapProvider(MapProvider.osm);
    }

    @After
    public void tearDown() {
        // Releases the taximeter held by TaximeterFactory so it does not carry over into the next
        // test.
        TaximeterFactory.releaseTaximeter();
        server.stop();
    }

    @Test
    public void locationShowsTheWorkingCityAndItsSectorsOnTheMap() throws Exception {
        // The work service the app started resolves the location and takes its city as the working city.
        ActivityController<MainActivity> main = ServerDriver.startWorkWithService();
        WorkLocalStore work = LocalStoreFactory.getLocalStore(WorkLocalStore.class);
        // Both conditions are needed: the working city must be known, and the work map must be
        // shown, since the tapped location container lives on it.
        ServerDriver.waitFor(() -> work.hasWorkingCity() && main.get().getCurrentFragment() instanceof WorkMapFragment);
        main.get().getCurrentFragment().getContainer().findViewById(R.id.location_name_container).performClick();

        // The click started the description activity; follow builds it from that intent.
        View description = follow();
        assertEquals(View.VISIBLE, description.findViewById(R.id.city_container).getVisibility());
        // The city name comes from the server the app is pointed at.
        assertTrue(((TextView) description.findViewById(R.id.tv_current_city)).getText().toString().contains("Kyiv"));
        description.findViewById(R.id.btn_city_borders).performClick();

        // The borders button starts the map screen, which follow builds in turn.
        ViewGroup mapContainer = follow().findViewById(R.id.map_container);
        // The sectors are loaded from the server and drawn afterwards, so the count is polled
        // until at least one polygon appears.
        ServerDriver.waitFor(() -> sectors(mapContainer) > 0);
    }

    /** The screen the app started last, built and shown. */
    private static View follow() throws Exception {
        // If nothing was started, next is null and getComponent throws.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The activity class is looked up from the intent's component, so follow serves both the
        // description screen and the map screen.
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Advances one second of looper time, so delayed posts run as well as those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Returns the container of the first support fragment, which must be a BaseFragment.
        return ((BaseFragment) activity.getSupportFragmentManager().getFragments().get(0)).getContainer();
    }

    private static int sectors(ViewGroup mapContainer) {
        int polygons = 0;
        if (mapContainer.getChildCount() > 0 && mapContainer.getChildAt(0) instanceof MapView) {
            for (Overlay overlay : ((MapView) mapContainer.getChildAt(0)).getOverlays()) {
                // Only Polygon overlays count, so markers and other overlays add nothing.
                polygons += overlay instanceof Polygon ? 1 : 0;
            }
        }
        return polygons;
    }
}
