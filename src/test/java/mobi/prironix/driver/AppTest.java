package mobi.prironix.driver;

import android.Manifest;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import mobi.prironix.driver.repository.impl.PrironixDatabase;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app: it grants what Android grants at install, and it resets what
 * the app installs once per process, as Robolectric keeps the app's static state between tests while
 * the application is created anew for each.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** Android grants the manifest's normal permissions at install; Robolectric does not. */
    @Before
    public void grantInstallPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.WAKE_LOCK, Manifest.permission.RECEIVE_BOOT_COMPLETED);
    }

    @After
    public void resetProcessState() throws Exception {
        PrironixDatabase.release();
        Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
        defaultInstance.setAccessible(true);
        defaultInstance.set(null, null);
    }
}
