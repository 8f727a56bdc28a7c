package mobi.prironix.driver.ui.fragment;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import mobi.prironix.common.model.location.AccountLocation;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.storage.LocationLocalStore;
import mobi.prironix.driver.AppTest;
import mobi.prironix.driver.R;
import mobi.prironix.driver.ui.activity.StartActivity;
import mobi.prironix.stub.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * A phone with no satellite positioning picks its place on the start map: the driver pans the map
 * until the marker in its middle sits on the place and taps OK; the place is resolved by the server
 * and stored, and the start goes on to the next step.
 */
public class Start1DetectLocationFragmentTest extends AppTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        server.pointApp();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pannedPointIsResolvedAndStored() throws Exception {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The map loads, its hint snackbar goes, and OK appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        View ok = activity.findViewById(R.id.btn_ok);
        assertEquals(View.VISIBLE, ok.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_marker).getVisibility());

        // From the world view on 0,0: twice drag the map right-to-left and top-to-bottom, which moves
        // the middle of the map east and north, into the server's country.
        View map = ((ViewGroup) activity.findViewById(R.id.map_container)).getChildAt(0);
        drag(map, 250, 60, 74, 376);
        drag(map, 250, 60, 74, 376);
        final LatLng[] picked = new LatLng[1];
        ((com.google.android.gms.maps.MapView) map).getMapAsync(googleMap -> picked[0] = googleMap.getCameraPosition().target);
        shadowOf(Looper.getMainLooper()).idle();

        ok.performClick();
        LocationLocalStore locationStore = LocalStoreFactory.getLocalStore(LocationLocalStore.class);
        for (int i = 0; i < 100 && !locationStore.hasAccountLocation(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Stored, and the start has gone on (to Start2, which may already have passed to Start3).
        assertFalse(activity.getCurrentFragment() instanceof Start1DetectLocationFragment);
        AccountLocation stored = locationStore.getAccountLocation();
        assertEquals(picked[0].latitude, stored.getLat().doubleValue(), 1e-4);
        assertEquals(picked[0].longitude, stored.getLng().doubleValue(), 1e-4);
        assertEquals("UA", stored.getCountry());
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long downTime = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int step = 1; step <= 4; step++) {
            float x = fromX + (toX - fromX) * step / 4;
            float y = fromY + (toY - fromY) * step / 4;
            view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 20 * step, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 100, MotionEvent.ACTION_UP, toX, toY, 0));
    }
}
