/*
 * Carries eleven pairs of minimum and maximum BigDecimal limits decoded from a JSON response. Gson
 * fills every field through reflection using the keys in @SerializedName, since the class declares
 * no constructor or setter, and callers can read the values only through the getters. A key that
 * is missing from the JSON, or sent as null, leaves its field null, so any getter may return null
 * and callers must check before comparing. The fields are listed alphabetically by key, while the
 * getters are grouped in min/max pairs.
 */
package mobi.prironix.driver.model.rest.response;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class RateRestrictions {

    /**
     * Upper bounds come first in the field list, and each has a lower-bound partner below with the
     * same suffix, for example maxMinCost and minMinCost. The class keeps no ordering between the
     * two, so a caller that needs min <= max has to test it.
     */
    @SerializedName("maxDeliveryPricePerKm")
    @Nullable
    private BigDecimal maxDeliveryPricePerKm;

    @SerializedName("maxDeliveryPricePerMin")
    @Nullable
    private BigDecimal maxDeliveryPricePerMin;

    @SerializedName("maxFreeWaitingTime")
    @Nullable
    private BigDecimal maxFreeWaitingTime;

    @SerializedName("maxKmInMinCost")
    @Nullable
    private BigDecimal maxKmInMinCost;

    @SerializedName("maxMinCost")
    @Nullable
    private BigDecimal maxMinCost;

    @SerializedName("maxMinInMinCost")
    @Nullable
    private BigDecimal maxMinInMinCost;

    @SerializedName("maxPricePerKmInCity")
    @Nullable
    private BigDecimal maxPricePerKmInCity;

    @SerializedName("maxPricePerKmOutCity")
    @Nullable
    private BigDecimal maxPricePerKmOutCity;

    @SerializedName("maxPricePerMinInCity")
    @Nullable
    private BigDecimal maxPricePerMinInCity;

    @SerializedName("maxPricePerMinOutCity")
    @Nullable
    private BigDecimal maxPricePerMinOutCity;

    @SerializedName("maxWaitingPrice")
    @Nullable
    private BigDecimal maxWaitingPrice;

    /**
     * Lower bounds mirror the upper ones key for key. The JSON keys must match these strings
     * exactly, because Gson skips keys it cannot match and leaves the field null.
     */
    @SerializedName("minDeliveryPricePerKm")
    @Nullable
    private BigDecimal minDeliveryPricePerKm;

    @SerializedName("minDeliveryPricePerMin")
    @Nullable
    private BigDecimal minDeliveryPricePerMin;

    @SerializedName("minFreeWaitingTime")
    @Nullable
    private BigDecimal minFreeWaitingTime;

    @SerializedName("minKmInMinCost")
    @Nullable
    private BigDecimal minKmInMinCost;

    @SerializedName("minMinCost")
    @Nullable
    private BigDecimal minMinCost;

    @SerializedName("minMinInMinCost")
    @Nullable
    private BigDecimal minMinInMinCost;

    @SerializedName("minPricePerKmInCity")
    @Nullable
    private BigDecimal minPricePerKmInCity;

    @SerializedName("minPricePerKmOutCity")
    @Nullable
    private BigDecimal minPricePerKmOutCity;

    @SerializedName("minPricePerMinInCity")
    @Nullable
    private BigDecimal minPricePerMinInCity;

    @SerializedName("minPricePerMinOutCity")
    @Nullable
    private BigDecimal minPricePerMinOutCity;

    @SerializedName("minWaitingPrice")
    @Nullable
    private BigDecimal minWaitingPrice;

    /**
     * Each getter returns the stored BigDecimal as it is. Compare values with compareTo rather
     * than equals, because BigDecimal.equals also compares scale: 5.0 and 5.00 parsed from JSON
     * are equal by compareTo but not by equals.
     */
    @Nullable
    public BigDecimal getMinMinCost() {
        return minMinCost;
    }

    @Nullable
    public BigDecimal getMaxMinCost() {
        return maxMinCost;
    }

    @Nullable
    public BigDecimal getMinKmInMinCost() {
        return minKmInMinCost;
    }

    @Nullable
    public BigDecimal getMaxKmInMinCost() {
        return maxKmInMinCost;
    }

    @Nullable
    public BigDecimal getMinMinInMinCost() {
        return minMinInMinCost;
    }

    @Nullable
    public BigDecimal getMaxMinInMinCost() {
        return maxMinInMinCost;
    }

    /**
     * In-city and out-of-city values are separate keys, so a response can fill one side and leave
     * the other null.
     */
    @Nullable
    public BigDecimal getMinPricePerKmInCity() {
        return minPricePerKmInCity;
    }

    @Nullable
    public BigDecimal getMaxPricePerKmInCity() {
        return maxPricePerKmInCity;
    }

    @Nullable
    public BigDecimal getMinPricePerMinInCity() {
        return minPricePerMinInCity;
    }

    @Nullable
    public BigDecimal getMaxPricePerMinInCity() {
        return maxPricePerMinInCity;
    }

    @Nullable
    public BigDecimal getMinPricePerKmOutCity() {
        return minPricePerKmOutCity;
    }

    @Nullable
    public BigDecimal getMaxPricePerKmOutCity() {
        return maxPricePerKmOutCity;
    }

    @Nullable
    public BigDecimal getMinPricePerMinOutCity() {
        return minPricePerMinOutCity;
    }

    @Nullable
    public BigDecimal getMaxPricePerMinOutCity() {
        return maxPricePerMinOutCity;
    }

    @Nullable
    public BigDecimal getMinDeliveryPricePerKm() {
        return minDeliveryPricePerKm;
    }

    @Nullable
    public BigDecimal getMaxDeliveryPricePerKm() {
        return maxDeliveryPricePerKm;
    }

    @Nullable
    public BigDecimal getMinDeliveryPricePerMin() {
        return minDeliveryPricePerMin;
    }

    @Nullable
    public BigDecimal getMaxDeliveryPricePerMin() {
        return maxDeliveryPricePerMin;
    }

    @Nullable
    public BigDecimal getMinWaitingPrice() {
        return minWaitingPrice;
    }

    @Nullable
    public BigDecimal getMaxWaitingPrice() {
        return maxWaitingPrice;
    }

    @Nullable
    public BigDecimal getMinFreeWaitingTime() {
        return minFreeWaitingTime;
    }

    @Nullable
    public BigDecimal getMaxFreeWaitingTime() {
        return maxFreeWaitingTime;
    }

}
