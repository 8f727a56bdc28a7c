package mobi.prironix.driver;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import mobi.prironix.driver.repository.impl.PrironixDatabase;

/**
 * Base of the tests that run the app: Robolectric keeps the app's static state between tests,
 * while the application is created anew for each, so what it installs once per process is reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @After
    public void resetProcessState() throws Exception {
        PrironixDatabase.release();
        Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
        defaultInstance.setAccessible(true);
        defaultInstance.set(null, null);
    }
}
