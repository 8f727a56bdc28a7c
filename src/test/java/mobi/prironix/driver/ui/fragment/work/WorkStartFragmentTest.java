package mobi.prironix.driver.ui.fragment.work;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
 * C4: "Start work" on the start screen detects the position, has it resolved and reported, loads
 * the city sectors, opens the map and starts the session on the server; 402 opens the balance.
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
        MainActivity activity = startWork(StandInServer.start());
        WorkLocalStore workLocalStore = LocalStoreFactory.getLocalStore(WorkLocalStore.class);
        waitFor(workLocalStore::isWorkActive);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getCurrentFragment() instanceof WorkMapFragment);
        assertEquals(0, new BigDecimal(100).compareTo(workLocalStore.getBalance()));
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
    public void paymentRequiredOpensBalanceWithLowBalanceSound() throws Exception {
        String data = new String(Files.readAllBytes(new File("stubs/server/mobi/prironix/stub/server/city.json").toPath()),
                StandardCharsets.UTF_8).replace("\"initialBalance\": 150", "\"initialBalance\": 20");
        File dataFile = File.createTempFile("city", ".json");
        dataFile.deleteOnExit();
        Files.write(dataFile.toPath(), data.getBytes(StandardCharsets.UTF_8));
        MainActivity activity = startWork(StandInServer.start(dataFile));
        waitFor(() -> activity.getCurrentFragment() instanceof ShowBalanceFragment);

        WorkLocalStore workLocalStore = LocalStoreFactory.getLocalStore(WorkLocalStore.class);
        assertFalse(workLocalStore.isWorkActive());
        assertEquals(0, new BigDecimal(20).compareTo(workLocalStore.getBalance()));
        List<String> started = startedServices();
        assertTrue(started.contains("mobi.prironix.driver.NOTIFICATION_SOUND_ACTION_LOW_BALANCE"));
        assertFalse(started.contains(WorkStartedForegroundService.class.getName()));
    }

    private MainActivity startWork(StandInServer started) throws Exception {
        server = started;
        server.pointApp();
        server.setPushListener(pushes::add);
        ServerDriver.register(server);
        return ServerDriver.launchAndStartWork().get();
    }
}
