/*
 * Shows a car's fuel type and up to three optional rows: filling station, average fuel consumption
 * and maintenance cost. init caches each row's container and its value text. setData shows the
 * station row only for non-electric fuel with a station name. The consumption and cost rows appear
 * only when usage data is given; the consumption unit string depends on whether the fuel is
 * electric, and the cost is followed by the national currency abbreviation from UnitsLocalStore.
 */
package mobi.prironix.driver.ui.module;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.storage.UnitsLocalStore;
import mobi.prironix.common.utils.FormatUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.model.logic.FuelType;
import mobi.prironix.driver.model.rest.request.signup.CarFuel;
import mobi.prironix.driver.model.rest.request.signup.CarUsage;

public class Resume4CarUsageContainer extends LinearLayout {
    private TextView tvFuelType;

    private ViewGroup vgStation;
    private TextView tvStation;

    private ViewGroup vgFuelConsumption;
    private TextView tvFuelConsumption;

    private ViewGroup vgMaintenanceCost;
    private TextView tvMaintenanceCost;

    public Resume4CarUsageContainer(Context context) {
        super(context);
        init();
    }

    public Resume4CarUsageContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Resume4CarUsageContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public Resume4CarUsageContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_signup_4_car_usage_container, this);
        tvFuelType = (TextView) findViewById(R.id.tv_fuel_type);
        vgStation = (ViewGroup) findViewById(R.id.vg_station);
        tvStation = (TextView) findViewById(R.id.tv_station);
        vgFuelConsumption = (ViewGroup) findViewById(R.id.vg_fuel_consumption);
        tvFuelConsumption = (TextView) findViewById(R.id.tv_fuel_consumption);
        vgMaintenanceCost = (ViewGroup) findViewById(R.id.vg_maintenance_cost);
        tvMaintenanceCost = (TextView) findViewById(R.id.tv_maintenance_cost);
    }

    /**
     * @param carUsage optional data. May be null
     * @param carFuel  required data
     */
    public void setData(@Nullable CarUsage carUsage, @NonNull CarFuel carFuel) {

        // This flag decides both whether the station row can appear and which consumption unit
        // string is used.
        boolean electro = carFuel.getType() == FuelType.electro;
        tvFuelType.setText(carFuel.getType().getCaption());
        // An electric car that has a station name still hides the station row; a petrol car shows
        // the row only when a station name is present.
        if (!electro && carFuel.isStationNamePresent()) {
            tvStation.setText(carFuel.getStationName());
            vgStation.setVisibility(VISIBLE);
        } else {
            vgStation.setVisibility(GONE);
        }


        // A null carUsage hides both the consumption row and the cost row, leaving only the fuel
        // type and possibly the station.
        if (carUsage != null) {
            // Electric fuel picks the kW string resource and every other type picks the litre one;
            // the formatted average fills its placeholder.
            int resId = electro ? R.string.tv_fuel_consumption_kw_short : R.string.tv_fuel_consumption_litr_short;
            tvFuelConsumption.setText(getContext().getString(resId,
                    FormatUtils.format(carUsage.getAvgFuelConsumption(), getContext())));
            vgFuelConsumption.setVisibility(VISIBLE);

            // The formatted cost fills the first placeholder and the national currency's
            // abbreviation fills the second.
            tvMaintenanceCost.setText(getContext().getString(R.string.tv_maintaince_cost_unit_short,
                    FormatUtils.format(Integer.valueOf(carUsage.getMaintenanceCost()), getContext()),
                    LocalStoreFactory.getLocalStore(UnitsLocalStore.class).getNationalCurrency().getAbbreviation(getContext())));
            vgMaintenanceCost.setVisibility(VISIBLE);
        } else {
            vgMaintenanceCost.setVisibility(GONE);
            vgFuelConsumption.setVisibility(GONE);

        }
    }
}
