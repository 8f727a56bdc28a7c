/*
 * Drives the taximeter settings screen through the app's own settings entry and checks both the
 * stored values and what the screen shows. Each test opens the screen with openTaximeterSettings,
 * acts on its rows, lets the main looper run the posted work, then reads the same
 * WorkSettingsLocalStore the screen writes to. The second test creates a taximeter first, and
 * tearDown releases it after every test so that no instance outlives the test that made it.
 */
package mobi.prironix.driver.ui.fragment.tool.settings;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.ui.view.SettingCheckboxItem;
import mobi.prironix.driver.AppTest;
import mobi.prironix.driver.R;
import mobi.prironix.driver.RegisteredDriver;
import mobi.prironix.driver.component.taximeter.impl.TaximeterFactory;
import mobi.prironix.driver.model.local.order.Navigator;
import mobi.prironix.driver.model.local.order.TaximeterOptions;
import mobi.prironix.driver.storage.WorkSettingsLocalStore;
import mobi.prironix.driver.ui.activity.InputValueActivity;
import mobi.prironix.driver.ui.activity.SettingsChangeActivity;

import static mobi.prironix.driver.RegisteredDriver.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Taximeter settings are chosen on their screen and kept on the device; while a taximeter
 * exists the settings that steer it are locked.
 */
public class TaximeterSettingsFragmentTest extends AppTest {

    /**
     * Obtained from the same factory the app's code uses, so the asserts read the values the
     * screen saved.
     */
    private final WorkSettingsLocalStore workSettings = LocalStoreFactory.getLocalStore(WorkSettingsLocalStore.class);

    @After
    public void tearDown() {
        TaximeterFactory.releaseTaximeter();
    }

    @Test
    public void startInWaitingIsSwitchedOffAndANavigatorChosen() {
        SettingsChangeActivity settings = openTaximeterSettings();
        SettingCheckboxItem startInWaiting = settings.findViewById(R.id.si_auto_client_wait_when_launched);
        // Both rows start checked for a fresh driver; the later asserts compare against this
        // starting state.
        assertTrue(startInWaiting.isChecked());
        assertTrue(((SettingCheckboxItem) settings.findViewById(R.id.si_auto_detect_out_city_mode)).isChecked());

        startInWaiting.performClick();
        // The click does not change the value by itself: it starts InputValueActivity for a
        // result, and Robolectric only records that start, so the captured request is replayed by
        // hand below.
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        InputValueActivity input = Robolectric.buildActivity(InputValueActivity.class, request.intent).setup().get();
        input.findViewById(R.id.cb_checked).performClick();
        input.findViewById(R.id.btn_ok).performClick();
        // Hands the editor's result code and data back to the settings activity under the original
        // request intent, as the system would once the editor closes.
        shadowOf(settings).receiveResult(request.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        // Runs the work the result posted to the main thread; without it the row and the store
        // could still hold the old value.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(startInWaiting.isChecked());
        assertFalse(workSettings.isAutoClientWaitWhenLaunched());

        settings.findViewById(R.id.si_navigator).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView navigators = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The dialog's list position and item id are both taken as the enum's ordinal, so this
        // relies on the list being filled in Navigator declaration order.
        int waze = Navigator.waze.ordinal();
        navigators.performItemClick(navigators.getAdapter().getView(waze, null, navigators), waze, waze);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Navigator.waze, workSettings.getNavigator());
        // Beyond the store, the row itself must show the caption string of the chosen navigator.
        assertTrue(shows(settings.findViewById(R.id.si_navigator), settings.getString(Navigator.waze.getCaption())));
    }

    @Test
    public void settingsThatSteerTheTaximeterAreLockedWhileItExists() {
        SettingsChangeActivity settings = openTaximeterSettings();
        // The existence of this instance is what locks the rows; no trip is run with it.
        TaximeterFactory.createAndGetNewTaximeterInstance(settings, null, new TaximeterOptions());

        // Each locked row is clicked and the looper drained, so any dialog, message or activity
        // start the click causes has happened before the checks.
        for (int item : new int[]{R.id.si_left_to_client_auto_click, R.id.si_idle_auto_quit,
                R.id.si_auto_client_wait_when_launched, R.id.si_taximeter_debug_mode}) {
            settings.findViewById(item).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // getNextStartedActivity pops one recorded start per call and returns null once none are
        // left, so this loop drains them all and fails if any of them opened the value editor.
        for (Intent started; (started = shadowOf(settings).getNextStartedActivity()) != null; ) {
            assertNotEquals(InputValueActivity.class.getName(), started.getComponent().getClassName());
        }
        assertTrue(shows(settings.getWindow().getDecorView(),
                settings.getString(R.string.tv_taximeter_should_stop_before_change_error)));
        // Still true, the default seen in the first test, so the refused click changed nothing.
        assertTrue(workSettings.isAutoClientWaitWhenLaunched());
    }

    /** Drawer → My settings → Taximeter. */
    private static SettingsChangeActivity openTaximeterSettings() {
        // Fails at once if the taximeter entry opens some other fragment, so no test acts on the
        // wrong screen.
        SettingsChangeActivity settings = RegisteredDriver.openSettings(R.id.btn_taximeter);
        assertTrue(settings.getCurrentFragment() instanceof TaximeterSettingsFragment);
        return settings;
    }

}
