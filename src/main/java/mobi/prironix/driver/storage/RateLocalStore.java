/*
 * Persists one Rate in a preferences store, with one entry per field. updateRate writes every
 * field through a single editor and applies it, and getRate rebuilds a new Rate from those
 * entries. Prices are kept as plain decimal strings, so BigDecimal values come back with the same
 * digits. Each surcharge is packed into one vector;value;type string. The read and write sides
 * must agree on keys and formats, and getRate expects updateRate to have run at least once.
 */
package mobi.prironix.driver.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.math.BigDecimal;

import mobi.prironix.common.model.logic.PriceChangeType;
import mobi.prironix.common.model.logic.RateType;
import mobi.prironix.common.model.logic.VectorChangeType;
import mobi.prironix.common.model.order.PriceChange;
import mobi.prironix.common.storage.AbstractLocalStore;
import mobi.prironix.driver.model.rest.common.Rate;

public class RateLocalStore extends AbstractLocalStore {

    /**
     * Name returned by getStoreName for this store.
     */
    private static final String STORE_NAME = "rt_store";

    /**
     * Key for the rate type, stored as its enum constant name.
     */
    private static final String PREF_TYPE = "type";

    /**
     * Short key strings; renaming one leaves values saved under the old key unread.
     */
    private static final String PREF_MIN_COST = "mcst";
    private static final String PREF_KM_IN_MIN_COST = "mcstKm";
    private static final String PREF_MIN_IN_MIN_COST = "mcstMin";

    private static final String PREF_PRICE_PER_KM_IN_CITY = "icKm";
    private static final String PREF_PRICE_PER_KM_OUT_CITY = "ocKm";
    private static final String PREF_PRICE_PER_MIN_IN_CITY = "icMin";
    private static final String PREF_PRICE_PER_MIN_OUT_CITY = "ocMin";

    private static final String PREF_DELIVERY_PRICE_PER_KM = "delKm";
    private static final String PREF_DELIVERY_PRICE_PER_MIN = "delMin";

    /**
     * The assign-to-fuel entry is a boolean; the price and time entries hold plain decimal
     * strings.
     */
    private static final String PREF_WAITING_PRICE = "wpr";
    private static final String PREF_FREE_WAITING_TIME = "fw";
    private static final String PREF_ASSIGN_TO_FUEL = "ass_fl";

    /**
     * Surcharge keys hold vector;value;type strings written by savePriceChange and parsed by
     * getPriceChange.
     */
    private static final String PREF_PEAK_HOUR_MORNING_PRICE_CHANGE = "phMnPC";
    private static final String PREF_PEAK_HOUR_EVENING_PRICE_CHANGE = "phEvPC";
    private static final String PREF_NIGHT_PRICE_CHANGE = "nhtPC";
    private static final String PREF_WEEKEND_PRICE_CHANGE = "wkndPC";
    private static final String PREF_BAD_WEATHER_PRICE_CHANGE = "bwthrPC";
    private static final String PREF_CELEBRATION_PRICE_CHANGE = "cbrtnPC";
    private static final String PREF_UNIVERSAL_CATEGORY_PRICE_CHANGE = "uCatPC";

    public RateLocalStore(Context context) {
        super(context);
    }

    /**
     * Method retrieves rate from the local store.
     *
     * @return {@link Rate} object.
     */
    @NonNull
    public Rate getRate() {
        // A fresh Rate is built on every call, so separate callers never share one instance.
        Rate rate = new Rate();

        // With no stored type, valueOf receives a null name and throws, so updateRate must have
        // run first.
        rate.setRateType(RateType.valueOf(prefs.getString(PREF_TYPE, null)));

        rate.setMinCost(getBigDecimal(PREF_MIN_COST));

        // Absent entries fall back to 2 and 4, because updateRate skips these two fields when they
        // are not present; other absent prices come back null.
        rate.setKmInMinCost(getBigDecimal(PREF_KM_IN_MIN_COST, new BigDecimal("2")));
        rate.setMinInMinCost(getBigDecimal(PREF_MIN_IN_MIN_COST, new BigDecimal("4")));

        rate.setPricePerKmInCity(getBigDecimal(PREF_PRICE_PER_KM_IN_CITY));
        rate.setPricePerMinInCity(getBigDecimal(PREF_PRICE_PER_MIN_IN_CITY));

        rate.setPricePerKmOutCity(getBigDecimal(PREF_PRICE_PER_KM_OUT_CITY));
        rate.setPricePerMinOutCity(getBigDecimal(PREF_PRICE_PER_MIN_OUT_CITY));

        rate.setDeliveryPricePerKm(getBigDecimal(PREF_DELIVERY_PRICE_PER_KM));
        rate.setDeliveryPricePerMin(getBigDecimal(PREF_DELIVERY_PRICE_PER_MIN));

        rate.setWaitingPrice(getBigDecimal(PREF_WAITING_PRICE));
        rate.setFreeWaitingTime(getBigDecimal(PREF_FREE_WAITING_TIME));

        // Defaults to true when the flag has never been saved.
        rate.setAssignToFuel(prefs.getBoolean(PREF_ASSIGN_TO_FUEL, true));

        rate.setPeakHourMorningPriceChange(getPriceChange(PREF_PEAK_HOUR_MORNING_PRICE_CHANGE));
        rate.setPeakHourEveningPriceChange(getPriceChange(PREF_PEAK_HOUR_EVENING_PRICE_CHANGE));
        rate.setNightPriceChange(getPriceChange(PREF_NIGHT_PRICE_CHANGE));
        rate.setWeekendPriceChange(getPriceChange(PREF_WEEKEND_PRICE_CHANGE));
        rate.setBadWeatherPriceChange(getPriceChange(PREF_BAD_WEATHER_PRICE_CHANGE));
        rate.setCelebrationPriceChange(getPriceChange(PREF_CELEBRATION_PRICE_CHANGE));
        rate.setUniversalCategoryPriceChange(getPriceChange(PREF_UNIVERSAL_CATEGORY_PRICE_CHANGE));

        return rate;
    }

    /**
     * Parses the stored string back into a BigDecimal; "12.50" returns 12.50 with scale 2. A
     * missing key returns defaultValue, and a non-numeric string throws NumberFormatException.
     */
    private BigDecimal getBigDecimal(final String preference, final BigDecimal defaultValue) {
        final String value = prefs.getString(preference, null);
        return value != null ? new BigDecimal(value) : defaultValue;
    }

    /**
     * Null-default variant, used for fields that updateRate always writes or removes.
     */
    private BigDecimal getBigDecimal(final String preference) {
        return getBigDecimal(preference, null);
    }

    /**
     * Method updates rate in the local storage.
     *
     * @param rate {@link Rate} object.
     */
    public void updateRate(@NonNull Rate rate) {
        // All changes go into one editor and are applied together at the end, so the rate is
        // replaced as a whole rather than field by field.
        SharedPreferences.Editor editor = prefs.edit();

        // Required fields are read without null checks; a null here throws before anything is
        // applied.
        editor.putString(PREF_TYPE, rate.getRateType().name());

        editor.putString(PREF_MIN_COST, rate.getMinCost().toPlainString());

        // These optional allowances are written only when present and are otherwise left as
        // stored, so an earlier value or the 2 and 4 defaults in getRate remain.
        if (rate.isKmInMinCostPresent()) {
            editor.putString(PREF_KM_IN_MIN_COST, rate.getKmInMinCost().toPlainString());
        }

        if (rate.isMinInMinCostPresent()) {
            editor.putString(PREF_MIN_IN_MIN_COST, rate.getMinInMinCost().toPlainString());
        }

        editor.putString(PREF_PRICE_PER_KM_IN_CITY, rate.getPricePerKmInCity().toPlainString());
        editor.putString(PREF_PRICE_PER_MIN_IN_CITY, rate.getPricePerMinInCity().toPlainString());
        editor.putString(PREF_PRICE_PER_KM_OUT_CITY, rate.getPricePerKmOutCity().toPlainString());
        editor.putString(PREF_PRICE_PER_MIN_OUT_CITY, rate.getPricePerMinOutCity().toPlainString());

        // Absent delivery prices are removed, so getRate returns null instead of an earlier value.
        if (rate.isDeliveryPricePerKmPresent()) {
            editor.putString(PREF_DELIVERY_PRICE_PER_KM, rate.getDeliveryPricePerKm().toPlainString());
        } else {
            editor.remove(PREF_DELIVERY_PRICE_PER_KM);
        }

        if (rate.isDeliveryPricePerMinPresent()) {
            editor.putString(PREF_DELIVERY_PRICE_PER_MIN, rate.getDeliveryPricePerMin().toPlainString());
        } else {
            editor.remove(PREF_DELIVERY_PRICE_PER_MIN);
        }

        editor.putString(PREF_WAITING_PRICE, rate.getWaitingPrice().toPlainString());
        editor.putString(PREF_FREE_WAITING_TIME, rate.getFreeWaitingTime().toPlainString());

        editor.putBoolean(PREF_ASSIGN_TO_FUEL, rate.isAssignToFuel());

        savePriceChange(editor, PREF_PEAK_HOUR_MORNING_PRICE_CHANGE, rate.getPeakHourMorningPriceChange());
        savePriceChange(editor, PREF_PEAK_HOUR_EVENING_PRICE_CHANGE, rate.getPeakHourEveningPriceChange());
        savePriceChange(editor, PREF_NIGHT_PRICE_CHANGE, rate.getNightPriceChange());
        savePriceChange(editor, PREF_WEEKEND_PRICE_CHANGE, rate.getWeekendPriceChange());
        savePriceChange(editor, PREF_BAD_WEATHER_PRICE_CHANGE, rate.getBadWeatherPriceChange());
        savePriceChange(editor, PREF_CELEBRATION_PRICE_CHANGE, rate.getCelebrationPriceChange());
        savePriceChange(editor, PREF_UNIVERSAL_CATEGORY_PRICE_CHANGE, rate.getUniversalCategoryPriceChange());

        // Nothing from this call is stored unless apply runs.
        editor.apply();
    }

    /**
     * Encodes a surcharge as vector, value and type joined by semicolons, with the value as the
     * middle part. A null change removes the key, so getPriceChange returns null for it.
     */
    private void savePriceChange(SharedPreferences.Editor editor,
                                 String preference, PriceChange priceChange) {
        if (priceChange != null) {
            editor.putString(preference, priceChange.getVector()
                    + ";" + priceChange.getValue()
                    + ";" + priceChange.getType());
        } else {
            editor.remove(preference);
        }
    }

    /**
     * Splits on semicolons and maps parts 0, 1 and 2 to vector, value and type, the order
     * savePriceChange writes them. A missing key returns null.
     */
    private PriceChange getPriceChange(String preference) {
        String value = prefs.getString(preference, null);
        if (value != null) {
            String[] parts = value.split(";");
            return new PriceChange()
                    .setVector(VectorChangeType.valueOf(parts[0]))
                    .setValue(new BigDecimal(parts[1]))
                    .setType(PriceChangeType.valueOf(parts[2]));
        }
        return null;
    }

    @NonNull
    @Override
    public String getStoreName() {
        return STORE_NAME;
    }

}
