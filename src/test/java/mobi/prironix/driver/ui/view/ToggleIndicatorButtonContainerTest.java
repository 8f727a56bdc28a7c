/*
 * A Robolectric test of the celebration and bad-weather toggles on the work map. It taps each
 * toggle, checks the flag in WorkLocalStore and the cost on the taximeter's launch screen, then
 * returns to the map to switch one toggle off. Each tap drains the main looper so that its effects
 * can be seen.
 */
package mobi.prironix.driver.ui.view;

import android.os.Looper;

import org.junit.Test;

import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.driver.AppTest;
import mobi.prironix.driver.R;
import mobi.prironix.driver.RegisteredDriver;
import mobi.prironix.driver.storage.WorkLocalStore;
import mobi.prironix.driver.ui.activity.MainActivity;
import mobi.prironix.driver.ui.fragment.work.WorkMapFragment;
import mobi.prironix.driver.ui.fragment.work.order.TaximeterLaunchFragment;

import static mobi.prironix.driver.RegisteredDriver.shows;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Celebration and bad weather are switched on the work map, kept on the device only, and put
 * the rate's surcharges into the taximeter's cost.
 */
public class ToggleIndicatorButtonContainerTest extends AppTest {

    @Test
    public void celebrationAndBadWeatherAddTheRateSurchargesToTheTaximeter() {
        RegisteredDriver.store(true);
        RegisteredDriver.startWork();
        MainActivity activity = RegisteredDriver.launch();
        assertTrue(activity.getCurrentFragment() instanceof WorkMapFragment);
        WorkLocalStore workLocalStore = LocalStoreFactory.getLocalStore(WorkLocalStore.class);

        // Each tap flips the matching flag in WorkLocalStore.
        tap(activity, R.id.tfb_celebration);
        assertTrue(workLocalStore.isCelebration());
        // Switching the toggle on also puts the "enabled" text somewhere in the window.
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.setting_enabled)));
        tap(activity, R.id.tfb_bad_weather);
        assertTrue(workLocalStore.isBadWeather());

        // Minimum cost 45, bad weather +20 % (9), celebration +10.
        tap(activity, R.id.btn_launch_taximeter);
        assertTrue(activity.getCurrentFragment() instanceof TaximeterLaunchFragment);
        // The shown cost includes both surcharges.
        assertTrue(shows(activity.getCurrentFragment().getView().findViewById(R.id.uv_to_pay_cost), "64"));

        // Returns to the map, since the toggles are only on the work area.
        activity.showWorkArea();
        shadowOf(Looper.getMainLooper()).idle();
        // A second tap switches celebration off, while bad weather keeps its state.
        tap(activity, R.id.tfb_celebration);
        assertFalse(workLocalStore.isCelebration());
        assertTrue(workLocalStore.isBadWeather());
    }

    private static void tap(MainActivity activity, int id) {
        // Looks the view up in the current fragment, so the same helper works on the map and on
        // the launch screen.
        activity.getCurrentFragment().getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

}
