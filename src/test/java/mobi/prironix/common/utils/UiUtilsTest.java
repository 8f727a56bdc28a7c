package mobi.prironix.common.utils;

import mobi.prironix.driver.AppTest;

import android.content.Context;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import mobi.prironix.common.ui.adapter.SimpleEnumItemSpinnerAdapter;
import mobi.prironix.driver.model.local.impl.FuelStationSpinnerTextItem;
import mobi.prironix.driver.model.logic.FuelType;
import mobi.prironix.driver.model.logic.taxes.TaxType;
import mobi.prironix.driver.model.rest.response.CarUsageResponse;
import mobi.prironix.driver.ui.adapter.FuelStationSpinnerAdapter;

import static org.junit.Assert.assertEquals;

/**
 * The car, fuel and tax forms show the stored value by its code, and fall back to the server's
 * (or the app's) default when the stored one is missing or no longer offered.
 */
public class UiUtilsTest extends AppTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    @SuppressWarnings("unchecked")
    public void taxTypeIsSelectedByItsCodeOrTheDefault() {
        // As TaxSettingsFragment fills and selects its spinner.
        Spinner spinner = new Spinner(context);
        spinner.setAdapter(new SimpleEnumItemSpinnerAdapter(context, TaxType.values()));

        UiUtils.setSpinnerSelectedValue(spinner, Arrays.asList(TaxType.values()), TaxType.no_tax, TaxType.percent);
        assertEquals(TaxType.no_tax, spinner.getSelectedItem());

        UiUtils.setSpinnerSelectedValue(spinner, Arrays.asList(TaxType.values()), null, TaxType.fixed);
        assertEquals(TaxType.fixed, spinner.getSelectedItem());
    }

    @Test
    public void fuelStationIsSelectedByItsStringCodeInPriceOrder() {
        // As AbstractCarUsageFragment: stations from the server, narrowed to one fuel type and
        // sorted by price, then the stored station or else the server's default.
        CarUsageResponse response = GsonUtils.createCustomBuilder().create().fromJson("{"
                + "\"fuelTypes\":[\"a95\",\"diesel\"],\"defaultFuelType\":\"a95\","
                + "\"fuelStations\":["
                + "{\"code\":\"north\",\"name\":\"North\",\"prices\":[{\"type\":\"a95\",\"price\":31.5,\"unit\":\"l\"}]},"
                + "{\"code\":\"south\",\"name\":\"South\",\"prices\":[{\"type\":\"a95\",\"price\":29.9,\"unit\":\"l\"},"
                + "{\"type\":\"diesel\",\"price\":28.1,\"unit\":\"l\"}]},"
                + "{\"code\":\"west\",\"name\":\"West\",\"prices\":[{\"type\":\"a95\",\"price\":30.2,\"unit\":\"l\"}]}],"
                + "\"defaultFuelStation\":\"west\"}", CarUsageResponse.class);
        Spinner spinner = new Spinner(context);
        FuelStationSpinnerAdapter adapter = new FuelStationSpinnerAdapter(context, response.getFuelStations());
        spinner.setAdapter(adapter);
        List<FuelStationSpinnerTextItem> items = adapter.updateListAdapter(FuelType.a95);

        UiUtils.setSpinnerSelectedValue(spinner, items, "north", response.getDefaultFuelStation());
        assertEquals("north", ((FuelStationSpinnerTextItem) spinner.getSelectedItem()).getCode());

        // A stored station that no longer sells this fuel falls back to the default.
        UiUtils.setSpinnerSelectedValue(spinner, items, "east", response.getDefaultFuelStation());
        assertEquals("west", ((FuelStationSpinnerTextItem) spinner.getSelectedItem()).getCode());
    }
}
