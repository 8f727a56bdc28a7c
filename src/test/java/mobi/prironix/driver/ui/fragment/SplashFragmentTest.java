/*
 * Each launch builds SplashActivity, idles the main looper and reads which activity the splash
 * screen started, so the tests check only the choice of target and what local storage holds
 * afterwards.
 */
package mobi.prironix.driver.ui.fragment;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.storage.UnitsLocalStore;
import mobi.prironix.driver.AppTest;
import mobi.prironix.driver.RegisteredDriver;
import mobi.prironix.driver.storage.DriverLocalStore;
import mobi.prironix.driver.ui.activity.MainActivity;
import mobi.prironix.driver.ui.activity.SplashActivity;
import mobi.prironix.driver.ui.activity.StartActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher sends a new driver into the start flow and a registered one to the work area; a
 * registered driver whose units are missing is reset and starts over.
 */
public class SplashFragmentTest extends AppTest {

    @Test
    public void newDriverGoesToStartAndRegisteredToWork() {
        // With no driver stored yet, the launcher picks the start flow.
        assertEquals(StartActivity.class.getName(), launch().getComponent().getClassName());

        RegisteredDriver.store(true);
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void registeredDriverWithoutUnitsIsResetToStart() {
        RegisteredDriver.store(true);
        // Only the units are cleared, so the driver is still stored as registered; that mismatch
        // is the case under test.
        LocalStoreFactory.getLocalStore(UnitsLocalStore.class).clearAll();

        assertEquals(StartActivity.class.getName(), launch().getComponent().getClassName());
        // The reset also clears the registration, so the next launch begins as a new driver.
        assertFalse(LocalStoreFactory.getLocalStore(DriverLocalStore.class).isAccountRegistered());
    }

    private static Intent launch() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // A launch that started nothing returns null here, and the callers then fail in
        // getComponent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
