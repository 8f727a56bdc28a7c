package mobi.prironix.driver.ui.fragment.tool.map;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import mobi.prironix.common.map.MapProvider;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.driver.AppTest;
import mobi.prironix.driver.R;
import mobi.prironix.driver.ServerDriver;
import mobi.prironix.driver.storage.ApplicationSettingsLocalStore;
import mobi.prironix.driver.ui.activity.MainActivity;
import mobi.prironix.driver.ui.activity.ShowDataActivity;
import mobi.prironix.stub.server.Push;
import mobi.prironix.stub.server.StandInServer;

import static mobi.prironix.driver.ServerDriver.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tapping the address of a completed order in the session's order list opens its route
 * map, which holds the order's departure and destination markers and its route line, the map
 * moved to fit the route (the code fits the lines' bounds, not the markers').
 */
public class RouteOnMapFragmentTest extends AppTest {

    private final List<Push> pushes = new ArrayList<>();
    private StandInServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void addressOfPastOrderOpensItsRouteFittedOnMap() throws Exception {
        MainActivity main = completeOrderAndStopWork();
        main.findViewById(R.id.tv_order_count).performClick();
        Application application = RuntimeEnvironment.getApplication();
        ShowDataActivity list = Robolectric.buildActivity(ShowDataActivity.class,
                shadowOf(application).getNextStartedActivity()).setup().get();
        RecyclerView orders = list.findViewById(R.id.recycler_view);
        waitFor(() -> orders.getChildCount() == 1);
        orders.getChildAt(0).findViewById(R.id.address_container).performClick();

        ShowDataActivity route = Robolectric.buildActivity(ShowDataActivity.class,
                shadowOf(application).getNextStartedActivity()).setup().get();
        assertTrue(route.getCurrentFragment() instanceof RouteOnMapFragment);
        // The map view joins its container once the route is built on a background thread.
        ViewGroup container = route.findViewById(R.id.map_container);
        waitFor(() -> container.getChildAt(0) instanceof MapView);
        MapView map = (MapView) container.getChildAt(0);
        waitFor(() -> count(map, Marker.class) == 2 && count(map, Polyline.class) > 0);
        // Fitted: the view holds the route and is zoomed in on it, not left on the whole world.
        assertTrue(map.getBoundingBox().getLatitudeSpan() < 1);
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Polyline) {
                for (GeoPoint point : ((Polyline) overlay).getPoints()) {
                    assertTrue(map.getBoundingBox().contains(point));
                }
            }
        }
    }

    private static int count(MapView map, Class<? extends Overlay> type) {
        int n = 0;
        for (Overlay overlay : map.getOverlays()) {
            n += type.isInstance(overlay) ? 1 : 0;
        }
        return n;
    }

    /**
     * The order-completion path of ReportWorkResultFragmentTest, with the OSM map chosen.
     */
    private MainActivity completeOrderAndStopWork() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        server = StandInServer.start();
        server.pointApp();
        server.setPushListener(pushes::add);
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ServerDriver.register(server);
        LocalStoreFactory.getLocalStore(ApplicationSettingsLocalStore.class).setMapProvider(MapProvider.osm);
        ActivityController<MainActivity> controller = ServerDriver.startWorkWithService();
        ServerDriver.completePaymentOrderAndStopWork(server, pushes, controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }
}
