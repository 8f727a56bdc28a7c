/*
 * Registers a driver, starts work through the app against a StandInServer and starts the work
 * service by hand, then presses stop on the map. The checks follow the stop through the stored
 * state and balance, the recorded service starts, the service's own stop, and the server, which
 * must send no push for a new nearby order.
 */
package mobi.prironix.driver.ui.fragment.work;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mobi.prironix.common.model.logic.OrderType;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.driver.AppTest;
import mobi.prironix.driver.R;
import mobi.prironix.driver.RegisteredDriver;
import mobi.prironix.driver.ServerDriver;
import mobi.prironix.driver.service.WorkStartedForegroundService;
import mobi.prironix.driver.storage.WorkLocalStore;
import mobi.prironix.driver.ui.activity.MainActivity;
import mobi.prironix.driver.ui.fragment.report.ReportWorkResultFragment;
import mobi.prironix.stub.server.Push;
import mobi.prironix.stub.server.StandInServer;

import static mobi.prironix.driver.ServerDriver.startedServices;
import static mobi.prironix.driver.ServerDriver.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * "Stop work" on the work map ends the session on the server, stores the balance it returns,
 * stops the foreground service, plays the stop sound and opens the shift report.
 */
public class WorkMapFragmentTest extends AppTest {

    private StandInServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void stopWorkEndsSessionAndOpensReport() throws Exception {
        // The server is started inside the test; tearDown stops it afterwards.
        server = StandInServer.start();
        server.pointApp();
        List<Push> pushes = new ArrayList<>();
        ServerDriver.register(server);
        // Listening begins after registration, so only pushes sent later land in the list.
        server.setPushListener(pushes::add);
        MainActivity activity = ServerDriver.launchAndStartWork().get();
        WorkLocalStore workLocalStore = LocalStoreFactory.getLocalStore(WorkLocalStore.class);
        waitFor(workLocalStore::isWorkActive);
        startedServices();
        ServiceController<WorkStartedForegroundService> service =
                Robolectric.buildService(WorkStartedForegroundService.class).create().startCommand(0, 1);

        // The stop button answers a second after the map opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.bt_work_stop).performClick();
        waitFor(() -> activity.getCurrentFragment() instanceof ReportWorkResultFragment);

        assertFalse(workLocalStore.isWorkActive());
        // The balance returned for the ended session, compared by value so its scale does not
        // matter.
        assertTrue(new BigDecimal(100).compareTo(workLocalStore.getBalance()) == 0);
        assertTrue(startedServices().contains("mobi.prironix.driver.NOTIFICATION_SOUND_ACTION_WORK_STOP"));
        // The service must have stopped itself rather than be left running.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The server no longer sends this driver orders.
        server.createOrderNearDriver(server.getDriverId(RegisteredDriver.PHONE), OrderType.client, false, null,
                "Olena", "380671234567");
        // Any push at all fails this, including one sent while stopping.
        assertTrue(pushes.isEmpty());
    }
}
