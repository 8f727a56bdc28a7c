/*
 * Stores the currency, distance and fuel consumption units that come with location parameters, as
 * enum names in their own preferences file. Each getter parses its stored name on first use and
 * caches the enum in a field, falling back to a built-in default when nothing is stored. Both
 * paths that write or clear the file also reset the caches, so the next getter reads the new
 * value.
 */
package mobi.prironix.common.storage;

import android.content.Context;
import android.support.annotation.NonNull;

import mobi.prironix.common.model.logic.CurrencyUnit;
import mobi.prironix.common.model.logic.DistanceUnit;
import mobi.prironix.common.model.logic.FuelConsumptionUnit;
import mobi.prironix.common.model.rest.common.LocationParamsResponse;
import mobi.prironix.common.utils.LogUtils;

public class UnitsLocalStore extends AbstractLocalStore {
    public static final String TAG = LogUtils.makeLogTag(UnitsLocalStore.class);

    private static final String STORE_NAME = "units";

    private static final String PREF_DISTANCE_UNIT = "distance";
    private static final String PREF_FUEL_CONSUMPTION_UNIT = "fuel-con";
    private static final String PREF_NATIONAL_CURRENCY = "national";
    private static final String PREF_PAYMENT_CURRENCY = "payment";

    /**
     * Cached parsed values; null means the value has not been read yet.
     */
    private CurrencyUnit national;
    private CurrencyUnit payment;
    private DistanceUnit distance;
    private FuelConsumptionUnit fuelConsumption;

    public UnitsLocalStore(Context context) {
        super(context);
    }

    @Override
    protected @NonNull
    String getStoreName() {
        return STORE_NAME;
    }

    public void updateSettings(LocationParamsResponse locationParamsResponse) {
        // The response, its currency and units parts and each of their values must be non-null,
        // since name() is called on each before apply.
        prefs.edit()
                .putString(PREF_NATIONAL_CURRENCY, locationParamsResponse.getCurrency().getNational().name())
                .putString(PREF_PAYMENT_CURRENCY, locationParamsResponse.getCurrency().getPayment().name())
                .putString(PREF_DISTANCE_UNIT, locationParamsResponse.getUnits().getDistance().name())
                .putString(PREF_FUEL_CONSUMPTION_UNIT, locationParamsResponse.getUnits().getFuelConsumption().name())
                .apply();

        // Resetting the caches forces the getters to parse again; without it they would keep
        // returning the previous units.
        national = null;
        payment = null;
        distance = null;
        fuelConsumption = null;
    }

    public boolean isUnitsDefined() {
        // Returns true only when all four were stored, a state the getters' defaults would
        // otherwise hide.
        return prefs.contains(PREF_PAYMENT_CURRENCY)
                && prefs.contains(PREF_NATIONAL_CURRENCY)
                && prefs.contains(PREF_FUEL_CONSUMPTION_UNIT)
                && prefs.contains(PREF_DISTANCE_UNIT);
    }

    public CurrencyUnit getNationalCurrency() {
        if (national == null) {
            // valueOf throws IllegalArgumentException for a stored name the enum lacks.
            national = CurrencyUnit.valueOf(prefs.getString(PREF_NATIONAL_CURRENCY, CurrencyUnit.UAH.name()));
        }
        return national;
    }

    public CurrencyUnit getPaymentCurrency() {
        if (payment == null) {
            payment = CurrencyUnit.valueOf(prefs.getString(PREF_PAYMENT_CURRENCY, CurrencyUnit.UAH.name()));
        }
        return payment;
    }

    public boolean isPaymentCurrencyNational() {
        // Compares enum identity. With nothing stored, both default to UAH, so this returns true.
        return getNationalCurrency() == getPaymentCurrency();
    }

    public DistanceUnit getDistanceUnit() {
        if (distance == null) {
            distance = DistanceUnit.valueOf(prefs.getString(PREF_DISTANCE_UNIT, DistanceUnit.KM.name()));
        }
        return distance;
    }

    public FuelConsumptionUnit getFuelConsumptionUnit() {
        if (fuelConsumption == null) {
            fuelConsumption = FuelConsumptionUnit.valueOf(prefs.getString(PREF_FUEL_CONSUMPTION_UNIT, FuelConsumptionUnit.L_100_KM.name()));
        }
        return fuelConsumption;
    }

    @Override
    public void clearAll() {
        super.clearAll();

        // The base clear removes the stored names, and these resets drop the cached copies so the
        // getters fall back to defaults.
        national = null;
        payment = null;
        distance = null;
        fuelConsumption = null;
    }
}
