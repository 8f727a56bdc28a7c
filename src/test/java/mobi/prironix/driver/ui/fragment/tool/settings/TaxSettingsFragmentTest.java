/*
 * Fills the tax form through the driver's gestures and checks what the store keeps. The value goes
 * through the input screen, the working days through a multi-choice dialog, and the type through
 * the spinner. Saving must close the settings activity. A fixed tax is checked with its sum and
 * days, a percent with its scale, and no tax with its empty amount.
 */
package mobi.prironix.driver.ui.fragment.tool.settings;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.Arrays;
import java.util.EnumSet;

import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.driver.AppTest;
import mobi.prironix.driver.R;
import mobi.prironix.driver.RegisteredDriver;
import mobi.prironix.driver.model.logic.taxes.Tax;
import mobi.prironix.driver.model.logic.taxes.TaxType;
import mobi.prironix.driver.model.logic.taxes.WorkingDay;
import mobi.prironix.driver.model.logic.taxes.impl.FixedTax;
import mobi.prironix.driver.model.logic.taxes.impl.PercentTax;
import mobi.prironix.driver.storage.WorkSettingsLocalStore;
import mobi.prironix.driver.ui.activity.InputValueActivity;
import mobi.prironix.driver.ui.activity.SettingsChangeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tax settings are kept on the device for the shift report: a fixed monthly sum over chosen
 * working days, a percent kept to one decimal, or no tax.
 */
public class TaxSettingsFragmentTest extends AppTest {

    /**
     * Read after each save to see what the form stored.
     */
    private final WorkSettingsLocalStore workSettings = LocalStoreFactory.getLocalStore(WorkSettingsLocalStore.class);

    @Test
    public void fixedMonthlyTaxIsSavedWithItsWorkingDays() {
        SettingsChangeActivity settings = openTaxSettings();
        choose(settings, TaxType.fixed);
        // Choosing the fixed type leaves the value field empty, so the value has to be entered.
        assertEquals("", ((TextView) settings.findViewById(R.id.tv_value)).getText().toString());
        enterValue(settings, "3000");

        settings.findViewById(R.id.tv_working_days).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog days = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = days.getListView();
        // The day's enum ordinal is used as the dialog row, so the dialog must list days in enum
        // order.
        int friday = WorkingDay.fri.ordinal();
        list.performItemClick(list.getAdapter().getView(friday, null, list), friday, friday);
        // The test expects Friday to be missing after this single tap, with Monday to Thursday
        // left.
        days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        save(settings);
        FixedTax tax = (FixedTax) workSettings.getCurrentTax();
        // BigDecimal equality includes scale, so the 3000 entered must be stored as 3000.00.
        assertEquals(new BigDecimal("3000.00"), tax.getFixedValuePerMonth());
        assertEquals(EnumSet.of(WorkingDay.mon, WorkingDay.tue, WorkingDay.wed, WorkingDay.thu), tax.getWorkingDays());
    }

    @Test
    public void percentIsKeptToTwoDecimalsAndNoTaxIsSavedAsNone() {
        SettingsChangeActivity settings = openTaxSettings();
        // No type is chosen here, so the cast to PercentTax below works only if the form opens on
        // the percent type.
        enterValue(settings, "12.25");
        save(settings);
        // Scale counts here too: 12.25 must be stored with both of its decimals.
        assertEquals(new BigDecimal("12.25"), ((PercentTax) workSettings.getCurrentTax()).getPercentValue());

        settings = openTaxSettings();
        choose(settings, TaxType.no_tax);
        save(settings);
        Tax tax = workSettings.getCurrentTax();
        assertEquals(TaxType.no_tax, tax.getTaxType());
        // With no tax, the amount for 100 is null, not zero.
        assertNull(tax.getValue(new BigDecimal("100")));
    }

    /** Drawer → My settings → Tax. */
    private static SettingsChangeActivity openTaxSettings() {
        SettingsChangeActivity settings = RegisteredDriver.openSettings(R.id.btn_tax_settings);
        assertTrue(settings.getCurrentFragment() instanceof TaxSettingsFragment);
        return settings;
    }

    /** The driver touches the tax type spinner and picks a type. */
    private static void choose(SettingsChangeActivity settings, TaxType type) {
        Spinner spinner = settings.findViewById(R.id.sp_tax_type);
        long now = SystemClock.uptimeMillis();
        // A touch-down reaches the spinner before the selection changes, as with a real tap.
        spinner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The spinner position is the type's index in TaxType.values(), so the spinner must list
        // types in that order.
        spinner.setSelection(Arrays.asList(TaxType.values()).indexOf(type));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Tapping the value opens the input screen; its answer comes back to the form. */
    private static void enterValue(SettingsChangeActivity settings, String value) {
        settings.findViewById(R.id.tv_value).performClick();
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        InputValueActivity input = Robolectric.buildActivity(InputValueActivity.class, request.intent).setup().get();
        ((EditText) input.findViewById(R.id.et_text)).setText(value);
        input.findViewById(R.id.btn_ok).performClick();
        shadowOf(settings).receiveResult(request.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void save(SettingsChangeActivity settings) {
        // The form's own button; the loading overlay around it has a hidden one with the same id.
        settings.getCurrentFragment().getContainer().findViewById(R.id.btn_action).performClick();
        // Three seconds of clock let the save finish; the activity must then be closing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(settings.isFinishing());
    }
}
