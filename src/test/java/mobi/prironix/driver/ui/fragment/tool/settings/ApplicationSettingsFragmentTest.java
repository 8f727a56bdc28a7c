/*
 * Changes two application settings through their screens and checks both the stored values and
 * what the screen shows. The widget switch goes through the input screen's result. The map
 * provider is picked from a list dialog.
 */
package mobi.prironix.driver.ui.fragment.tool.settings;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import mobi.prironix.common.map.MapProvider;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.ui.view.SettingCheckboxItem;
import mobi.prironix.driver.AppTest;
import mobi.prironix.driver.R;
import mobi.prironix.driver.RegisteredDriver;
import mobi.prironix.driver.storage.ApplicationSettingsLocalStore;
import mobi.prironix.driver.ui.activity.InputValueActivity;
import mobi.prironix.driver.ui.activity.SettingsChangeActivity;

import static mobi.prironix.driver.RegisteredDriver.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Application settings: the work widget switch and the map provider are chosen on their
 * screen and kept on the device.
 */
public class ApplicationSettingsFragmentTest extends AppTest {

    @Test
    public void workWidgetIsSwitchedOffAndTheOsmMapChosen() {
        ApplicationSettingsLocalStore store = LocalStoreFactory.getLocalStore(ApplicationSettingsLocalStore.class);
        // The widget starts switched on, so one toggle on the input screen has to turn it off.
        store.setWorkingWidgetEnabled(true);
        SettingsChangeActivity settings = openApplicationSettings();
        SettingCheckboxItem widget = settings.findViewById(R.id.si_show_work_widget);
        assertTrue(widget.isChecked());

        widget.performClick();
        // The setting row opens InputValueActivity for a result, which the test builds and answers
        // itself.
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(InputValueActivity.class.getName(), request.intent.getComponent().getClassName());
        InputValueActivity input = Robolectric.buildActivity(InputValueActivity.class, request.intent).setup().get();
        input.findViewById(R.id.cb_checked).performClick();
        input.findViewById(R.id.btn_ok).performClick();
        // Returns the input screen's answer to the settings activity. Only then do the row and the
        // store change.
        shadowOf(settings).receiveResult(request.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(widget.isChecked());
        assertFalse(store.isWorkingWidgetEnabled());

        settings.findViewById(R.id.si_map_provider).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView providers = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The enum ordinal serves as the list position, so the dialog must list providers in enum
        // order.
        int osm = MapProvider.osm.ordinal();
        // performItemClick needs the row view, so it is made from the adapter for that position.
        providers.performItemClick(providers.getAdapter().getView(osm, null, providers), osm, osm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MapProvider.osm, store.getMapProvider());
        // After the pick, the row's text must show the chosen provider's caption.
        assertTrue(shows(settings.findViewById(R.id.si_map_provider), settings.getString(MapProvider.osm.getCaption())));
    }

    /** Drawer → My settings → Application. */
    private static SettingsChangeActivity openApplicationSettings() {
        SettingsChangeActivity settings = RegisteredDriver.openSettings(R.id.btn_application);
        assertTrue(settings.getCurrentFragment() instanceof ApplicationSettingsFragment);
        return settings;
    }

}
