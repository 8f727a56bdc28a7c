/*
 * Each method chooses between a kilometre string resource and a mile string resource for one rate
 * caption. The KM variant is returned only for DistanceUnit.KM. Every other value, null included,
 * gets the mile variant. The methods come in pairs: a short caption for a label and a longer
 * description for the same rate. getShortRateDescriptionTemplate is the only one that is not
 * paired.
 */
package mobi.prironix.driver.utils;

import android.support.annotation.StringRes;

import mobi.prironix.common.model.logic.DistanceUnit;
import mobi.prironix.driver.R;

public final class DistanceUnitCaptionFactory {

    @StringRes
    public static int getKmInMinCostCaptionShort(DistanceUnit distanceUnit) {
        // A null unit fails the == test and falls through to the mile resource.
        if (distanceUnit == DistanceUnit.KM) {
            return R.string.tv_rate_km_in_min_cost;
        }
        return R.string.tv_rate_ml_in_min_cost;
    }

    @StringRes
    public static int getKmInMinCostCaptionDescription(DistanceUnit distanceUnit) {
        if (distanceUnit == DistanceUnit.KM) {
            return R.string.tv_rate_km_in_min_cost_desc;
        }
        return R.string.tv_rate_ml_in_min_cost_desc;
    }

    @StringRes
    public static int getPricePerKmInCityShort(DistanceUnit distanceUnit) {
        if (distanceUnit == DistanceUnit.KM) {
            return R.string.tv_rate_price_per_km_in_city;
        }
        return R.string.tv_rate_price_per_ml_in_city;
    }

    @StringRes
    public static int getPricePerKmInCityDescription(DistanceUnit distanceUnit) {
        if (distanceUnit == DistanceUnit.KM) {
            return R.string.tv_rate_price_per_km_in_city_desc;
        }
        return R.string.tv_rate_price_per_ml_in_city_desc;
    }

    @StringRes
    public static int getPricePerKmOutCityShort(DistanceUnit distanceUnit) {
        if (distanceUnit == DistanceUnit.KM) {
            return R.string.tv_rate_price_per_km_out_city;
        }
        return R.string.tv_rate_price_per_ml_out_city;
    }

    @StringRes
    public static int getPricePerKmOutCityDescription(DistanceUnit distanceUnit) {
        if (distanceUnit == DistanceUnit.KM) {
            return R.string.tv_rate_price_per_km_out_city_desc;
        }
        return R.string.tv_rate_price_per_ml_out_city_desc;
    }

    @StringRes
    public static int getDeliveryPricePerKmShort(DistanceUnit distanceUnit) {
        if (distanceUnit == DistanceUnit.KM) {
            return R.string.tv_rate_delivery_price_per_km;
        }
        return R.string.tv_rate_delivery_price_per_ml;
    }

    @StringRes
    public static int getDeliveryPricePerKmDescription(DistanceUnit distanceUnit) {
        if (distanceUnit == DistanceUnit.KM) {
            return R.string.tv_rate_delivery_price_per_km_desc;
        }
        return R.string.tv_rate_delivery_price_per_ml_desc;
    }

    /**
     * The returned resource is a template string rather than a finished caption, so callers are
     * expected to fill it in.
     */
    @StringRes
    public static int getShortRateDescriptionTemplate(DistanceUnit distanceUnit) {
        if (distanceUnit == DistanceUnit.KM) {
            return R.string.tv_rate_km_desc_short;
        }
        return R.string.tv_rate_ml_desc_short;
    }
}
