/*
 * Runs the start of work against a StandInServer in two cases. A driver with the default balance
 * starts, and the store, the started services and the server's dispatch of a nearby order are
 * checked; a driver registered with 0 is sent to the balance screen until a server-side top-up
 * lets a second start succeed. Each test starts its own server, and tearDown stops it.
 */
package mobi.prironix.driver.ui.fragment.work;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import mobi.prironix.common.model.logic.OrderType;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.driver.AppTest;
import mobi.prironix.driver.RegisteredDriver;
import mobi.prironix.driver.ServerDriver;
import mobi.prironix.driver.service.WorkStartedForegroundService;
import mobi.prironix.driver.storage.WorkLocalStore;
import mobi.prironix.driver.ui.activity.MainActivity;
import mobi.prironix.stub.server.Push;
import mobi.prironix.stub.server.StandInServer;

import static mobi.prironix.driver.ServerDriver.startedServices;
import static mobi.prironix.driver.ServerDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * "Start work" on the start screen detects the position, has it resolved and reported, loads
 * the city sectors, opens the map and starts the session on the server; 402 opens the balance of a
 * new driver, who starts at 0, until a top-up of his own covers the daily payment.
 */
public class WorkStartFragmentTest extends AppTest {

    private StandInServer server;
    private final List<Push> pushes = new ArrayList<>();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startWorkOpensSessionOnServer() throws Exception {
        server = StandInServer.start();
        server.pointApp();
        ServerDriver.register(server);
        // Set after registration, so the first push expected in the list is the one for the order
        // below.
        server.setPushListener(pushes::add);
        MainActivity activity = ServerDriver.launchAndStartWork().get();
        WorkLocalStore workLocalStore = LocalStoreFactory.getLocalStore(WorkLocalStore.class);
        waitFor(workLocalStore::isWorkActive);
        // Runs pending main-thread work so the current fragment is the one shown after the start.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getCurrentFragment() instanceof WorkMapFragment);
        // Compared by value, so 100 and 100.00 both pass.
        assertEquals(0, new BigDecimal(100).compareTo(workLocalStore.getBalance()));
        // The city id the start stored, the same UA-KYIV city the tests report.
        assertEquals("UA-KYIV", workLocalStore.getWorkingIdCity());
        List<String> started = startedServices();
        assertTrue(started.contains(WorkStartedForegroundService.class.getName()));
        assertTrue(started.contains("mobi.prironix.driver.NOTIFICATION_SOUND_ACTION_WORK_START"));
        // The server knows the driver works at the reported place: a client's order nearby reaches it.
        server.createOrderNearDriver(server.getDriverId(RegisteredDriver.PHONE), OrderType.client, false, null,
                "Olena", "380671234567");
        assertEquals("order_received", pushes.get(0).getType());
    }

    @Test
    public void newDriverWithoutTopUpGetsBalanceWithLowBalanceSoundUntilHePays() throws Exception {
        server = StandInServer.start();
        server.pointApp();
        long idDriver = ServerDriver.register(server, BigDecimal.ZERO);
        MainActivity activity = ServerDriver.launchAndStartWork().get();
        // A start refused for low balance ends on the balance screen rather than the map, so that
        // fragment is polled for.
        waitFor(() -> activity.getCurrentFragment() instanceof ShowBalanceFragment);

        WorkLocalStore workLocalStore = LocalStoreFactory.getLocalStore(WorkLocalStore.class);
        assertFalse(workLocalStore.isWorkActive());
        assertEquals(0, BigDecimal.ZERO.compareTo(workLocalStore.getBalance()));
        List<String> started = startedServices();
        assertTrue(started.contains("mobi.prironix.driver.NOTIFICATION_SOUND_ACTION_LOW_BALANCE"));
        assertFalse(started.contains(WorkStartedForegroundService.class.getName()));

        // The top-up is made on the server only; the next start has to fetch the new balance.
        server.topUpBalance(idDriver, new BigDecimal(60));
        // The returned future is not needed here; the second start is judged by the stored work
        // flag.
        ServerDriver.launchAndStartWork();
        waitFor(workLocalStore::isWorkActive);
        // 60 topped up minus the daily payment of 50 leaves 10 after the start.
        assertEquals(0, BigDecimal.TEN.compareTo(workLocalStore.getBalance()));
    }
}
