package mobi.prironix.driver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.driver.service.WorkStartedForegroundService;

import static mobi.prironix.driver.ServerDriver.startedServices;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * When the process is started anew while the stores still mark work as active, the
 * application starts the work session's foreground service again; without work it does not.
 */
public class PrironixApplicationTest extends AppTest {

    @Test
    public void recreatedAppRestartsWorkServiceOnlyWhileWorking() throws Exception {
        RegisteredDriver.store(true);
        recreateApp();
        assertFalse(startedServices().contains(WorkStartedForegroundService.class.getName()));

        RegisteredDriver.startWork();
        recreateApp();
        assertTrue(startedServices().contains(WorkStartedForegroundService.class.getName()));
    }

    /** The process dies (its once-per-process state goes) and the application is created again. */
    private void recreateApp() throws Exception {
        startedServices();
        resetProcessState();
        LocalStoreFactory.release();
        RuntimeEnvironment.getApplication().onCreate();
    }
}
