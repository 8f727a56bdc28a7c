/*
 * Registers the driver on the server, marks ten service messages unread in CommunicationLocalStore
 * and launches MainActivity as a registered driver. The test reads the navigation header and the
 * service-messages badge. It then selects each drawer item in a fixed order and checks the class
 * of the activity's current fragment. Service messages are opened last, so the final wait can see
 * the badge hidden once they count as read.
 */
package mobi.prironix.driver.ui.activity;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.driver.AppTest;
import mobi.prironix.driver.R;
import mobi.prironix.driver.RegisteredDriver;
import mobi.prironix.driver.ServerDriver;
import mobi.prironix.driver.storage.CommunicationLocalStore;
import mobi.prironix.driver.ui.fragment.communication.FeedbackFragment;
import mobi.prironix.driver.ui.fragment.communication.ServiceMessagesFragment;
import mobi.prironix.driver.ui.fragment.communication.ShareFragment;
import mobi.prironix.driver.ui.fragment.tool.MyDocumentsFragment;
import mobi.prironix.driver.ui.fragment.tool.MyReportsFragment;
import mobi.prironix.driver.ui.fragment.tool.MySettingsFragment;
import mobi.prironix.driver.ui.fragment.tool.OrderHistoryFragment;
import mobi.prironix.driver.ui.fragment.tool.TaximeterDescriptionFragment;
import mobi.prironix.driver.ui.fragment.tool.top_up.TopUpBalanceFragment;
import mobi.prironix.driver.ui.fragment.work.WorkStartFragment;
import mobi.prironix.driver.ui.view.NavigationDrawerHeader;
import mobi.prironix.stub.server.StandInServer;

import static mobi.prironix.driver.ServerDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer's header shows the driver's name, balance and phone; each drawer item opens its
 * screen; more than nine unread service messages show as "9+" until the messages screen is read.
 */
public class MainActivityTest extends AppTest {

    private StandInServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void drawerHeaderBadgeAndItemsOpenTheirScreens() throws Exception {
        server = StandInServer.start();
        server.pointApp();
        ServerDriver.register(server);
        CommunicationLocalStore communication = LocalStoreFactory.getLocalStore(CommunicationLocalStore.class);
        // Ten increments is one more than nine, so the badge must show 9+ rather than the count.
        for (int i = 0; i < 10; i++) {
            communication.incrementUnreadServiceMessages();
        }
        MainActivity activity = RegisteredDriver.launch();
        NavigationView navigation = activity.findViewById(R.id.nav_view);

        NavigationDrawerHeader header = (NavigationDrawerHeader) navigation.getHeaderView(0);
        assertEquals("Ivan", header.getTvName().getText().toString());
        // The expected balance, 150, is read from the value view inside the header's balance
        // widget.
        assertEquals("150", ((TextView) header.getUvBalance().findViewById(R.id.tv_value)).getText().toString());
        assertTrue(header.getTvPrimaryPhone().getText().toString().contains(RegisteredDriver.PHONE));
        // The badge is the first child of the FrameLayout set as the menu item's action view.
        TextView badge = (TextView) ((FrameLayout) navigation.getMenu().findItem(R.id.nav_service_messages)
                .getActionView()).getChildAt(0);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("9+", badge.getText().toString());

        // LinkedHashMap keeps insertion order, so the items open in this order and service
        // messages come last.
        Map<Integer, Class<?>> screens = new LinkedHashMap<>();
        screens.put(R.id.nav_taximeter, TaximeterDescriptionFragment.class);
        screens.put(R.id.nav_top_up_balance, TopUpBalanceFragment.class);
        screens.put(R.id.nav_my_reports, MyReportsFragment.class);
        screens.put(R.id.nav_my_orders, OrderHistoryFragment.class);
        screens.put(R.id.nav_my_documents, MyDocumentsFragment.class);
        screens.put(R.id.nav_my_settings, MySettingsFragment.class);
        screens.put(R.id.nav_share, ShareFragment.class);
        screens.put(R.id.nav_feedback, FeedbackFragment.class);
        screens.put(R.id.nav_work, WorkStartFragment.class);
        screens.put(R.id.nav_service_messages, ServiceMessagesFragment.class);
        for (Map.Entry<Integer, Class<?>> screen : screens.entrySet()) {
            // performIdentifierAction invokes the menu item by id without opening the drawer.
            navigation.getMenu().performIdentifierAction(screen.getKey(), 0);
            // Idling lets the fragment transaction commit before getCurrentFragment is checked.
            shadowOf(Looper.getMainLooper()).idle();
            // The simple class name is the failure message, so a failure names the item that
            // opened the wrong screen.
            assertTrue(screen.getValue().getSimpleName(), screen.getValue().isInstance(activity.getCurrentFragment()));
        }
        // waitFor polls until the badge is GONE, so the test also passes if the badge is hidden
        // after the last idle.
        waitFor(() -> badge.getVisibility() == View.GONE);
    }
}
