/*
 * Gson-filled preset holding the BigDecimal lists kmsInMinCost, minsInMinCost, radiuses and
 * freeWaitingIntervals, together with a Rate and optional restrictions.
 */
package mobi.prironix.driver.model.rest.response;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

import mobi.prironix.driver.model.rest.common.Rate;

public class RatePresetResponse {

    @SerializedName(value = "kmsInMinCost")
    private List<BigDecimal> kmsInMinCost;

    @SerializedName(value = "minsInMinCost")
    private List<BigDecimal> minsInMinCost;

    @SerializedName(value = "radiuses")
    private List<BigDecimal> radiuses;

    @SerializedName(value = "freeWaitingIntervals")
    private List<BigDecimal> freeWaitingIntervals;

    @SerializedName(value = "rate")
    private Rate rate;

    /**
     * RateRestrictions has no import, so it resolves from this same package.
     */
    @SerializedName(value = "restrictions")
    private RateRestrictions restrictions;

    public List<BigDecimal> getKmsInMinCost() {
        return kmsInMinCost;
    }

    public List<BigDecimal> getMinsInMinCost() {
        return minsInMinCost;
    }

    public List<BigDecimal> getRadiuses() {
        return radiuses;
    }

    public List<BigDecimal> getFreeWaitingIntervals() {
        return freeWaitingIntervals;
    }

    public Rate getRate() {
        return rate;
    }

    /**
     * Only restrictions has a presence check. The other fields are returned as parsed and are null
     * when their keys are missing.
     */
    public boolean isRestrictionsPresent(){
        return restrictions != null;
    }

    public RateRestrictions getRestrictions() {
        return restrictions;
    }
}
