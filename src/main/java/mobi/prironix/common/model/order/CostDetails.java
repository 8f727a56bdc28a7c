/*
 * Holds a cost breakdown that Gson fills from JSON and that Android passes between components as a
 * Parcelable. The in-city and out-city regions give base distance and cost, and the rate list and
 * service map give price changes; getTotalCost adds these up on every call. The stored total is
 * returned only by the to-pay getters. Each nullable part has an is…Present check to consult
 * before its getter, and the parcel constructor must read fields in exactly the order
 * writeToParcel writes them.
 */
package mobi.prironix.common.model.order;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.prironix.common.utils.DataUtils;

public class CostDetails extends ByDistanceFixedCurrentCost implements Parcelable {

    @SerializedName("minCost")
    private BigDecimal minCost;
    @SerializedName("kmMinCost")
    private BigDecimal kmMinCost;
    /**
     * Returned by getFreeWaitingTimeInSeconds and also drives isMinInMinCostPresent, which is true
     * only when this is positive.
     */
    @SerializedName("freeWait")
    private int freeWait;
    @SerializedName("inCity")
    private CostDetailRegion inCity;
    @SerializedName("outCity")
    private CostDetailRegion outCity;
    @SerializedName("rate")
    private List<RatePriceChange> rate;
    /**
     * Extra cost per chosen service; null and empty both mean there are no service price changes.
     */
    @SerializedName("services")
    private Map<ServiceItem, BigDecimal> services;
    @SerializedName("extra")
    private PriceChangeCost extra;
    /**
     * Server total returned by getToPayCost; getTotalCost never reads it and recomputes a sum
     * instead.
     */
    @SerializedName("total")
    private BigDecimal totalCost;
    /**
     * When set, CurrentCost.getFinalToPayCost returns it instead of the to-pay cost.
     */
    @SerializedName("custom")
    private BigDecimal customCost;

    public CostDetails() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them; a change on one side must be
     * mirrored on the other, or later fields are read from the wrong bytes.
     */
    protected CostDetails(Parcel in) {
        minCost = (BigDecimal) in.readSerializable();
        kmMinCost = (BigDecimal) in.readSerializable();
        freeWait = in.readInt();
        inCity = in.readParcelable(CostDetailRegion.class.getClassLoader());
        outCity = in.readParcelable(CostDetailRegion.class.getClassLoader());
        // A list written as null comes back as null, so isRatePriceChangesPresent stays false
        // after the round trip.
        rate = in.createTypedArrayList(RatePriceChange.CREATOR);

        // The service map arrives as a count followed by key and cost pairs; a count of zero
        // leaves services null, so an empty map comes back as null, which
        // isServicePriceChangesPresent treats the same way.
        int count = in.readInt();
        if (count > 0) {
            services = new HashMap<>(count);
            for (int i = 0; i < count; i++) {
                ServiceItem service = in.readParcelable(ServiceItem.class.getClassLoader());
                BigDecimal cost = (BigDecimal) in.readSerializable();
                services.put(service, cost);
            }
        }

        extra = in.readParcelable(PriceChangeCost.class.getClassLoader());
        totalCost = (BigDecimal) in.readSerializable();
        customCost = (BigDecimal) in.readSerializable();
    }

    @Override
    public boolean isCustomCostPresent() {
        return customCost != null;
    }

    @NonNull
    @Override
    public BigDecimal getCustomCost() {
        return DataUtils.require(customCost);
    }

    public void setCustomCost(@NonNull BigDecimal customCost) {
        this.customCost = customCost;
    }

    @NonNull
    @Override
    public BigDecimal getMinCost() {
        return DataUtils.require(minCost);
    }

    public CostDetails setMinCost(BigDecimal minCost) {
        this.minCost = minCost;
        return this;
    }

    @Override
    public boolean isKmInMinCostPresent() {
        return kmMinCost != null;
    }

    @NonNull
    @Override
    public BigDecimal getKmInMinCost() {
        return DataUtils.require(kmMinCost);
    }

    @Override
    public boolean isMinInMinCostPresent() {
        return freeWait > 0;
    }

    @Override
    public int getFreeWaitingTimeInSeconds() {
        return freeWait;
    }

    @NonNull
    public CostDetailRegion getInCity() {
        return DataUtils.require(inCity);
    }

    public CostDetails setInCity(CostDetailRegion inCity) {
        this.inCity = inCity;
        return this;
    }

    @Override
    public boolean isOutCityRoutePresent() {
        return outCity != null;
    }

    @NonNull
    public CostDetailRegion getOutCity() {
        return DataUtils.require(outCity);
    }

    public CostDetails setOutCity(CostDetailRegion outCity) {
        this.outCity = outCity;
        return this;
    }

    @Override
    public boolean isServicePriceChangesPresent() {
        return services != null && !services.isEmpty();
    }

    @NonNull
    @Override
    public Map<ServiceItem, BigDecimal> getServicePriceChangeCost() {
        return DataUtils.require(services);
    }

    public CostDetails setServicePriceChangeCost(Map<ServiceItem, BigDecimal> services) {
        this.services = services;
        return this;
    }

    @Override
    public boolean isTotalPriceChangeCostPresent() {
        // True if either the rate list or the service map has entries; the final change held in
        // extra plays no part here.
        return isRatePriceChangesPresent() || isServicePriceChangesPresent();
    }

    @NonNull
    @Override
    public BigDecimal getTotalServicePriceChangeCost() {
        // Sums every service cost, and gives zero with no services; services costing 50 and 30
        // give 80.
        BigDecimal total = BigDecimal.ZERO;
        if (isServicePriceChangesPresent()) {
            for (BigDecimal value : services.values()) {
                total = total.add(value);
            }
        }

        return total;
    }

    @NonNull
    @Override
    public BigDecimal getTotalPriceChangeCost() {
        // Each part is added only when present, and each helper already yields zero when absent,
        // so the result is zero with neither.
        BigDecimal total = BigDecimal.ZERO;

        if (isServicePriceChangesPresent()) {
            total = total.add(getTotalServicePriceChangeCost());
        }

        if (isRatePriceChangesPresent()) {
            total = total.add(getTotalRatePriceChangeCost());
        }

        return total;
    }

    @NonNull
    @Override
    public BigDecimal getTotalCost() {
        // Region costs plus price changes, leaving out extra. Example: in-city 300, out-city 120,
        // rates 20 and -5 and one service at 50 give 420 + 65 = 485.
        BigDecimal total = getTotalInAndOutCityCost();
        if (isTotalPriceChangeCostPresent()) {
            total = total.add(getTotalPriceChangeCost());
        }

        return total;
    }

    public CostDetails setTotalCost(BigDecimal totalCost) {
        this.totalCost = totalCost;
        return this;
    }

    @NonNull
    @Override
    public BigDecimal getToPayRoundingCost() {
        // Returns the stored server total unchanged; no rounding happens here.
        return getToPayCost();
    }

    @NonNull
    public BigDecimal getToPayCost() {
        return DataUtils.require(totalCost);
    }

    @Override
    public boolean isRatePriceChangesPresent() {
        return rate != null && !rate.isEmpty();
    }

    @NonNull
    @Override
    public BigDecimal getTotalRatePriceChangeCost() {
        BigDecimal value = BigDecimal.ZERO;
        if (isRatePriceChangesPresent()) {
            for (RatePriceChange changeCost : rate) {
                // Each RatePriceChange adds its getCost value; rates of 20 and -5 sum to 15.
                value = value.add(changeCost.getCost());
            }
        }
        return value;
    }

    @NonNull
    @Override
    public List<RatePriceChange> getRatePriceChanges() {
        return DataUtils.require(rate);
    }

    public CostDetails setRatePriceChanges(List<RatePriceChange> rates) {
        this.rate = rates;
        return this;
    }

    @NonNull
    @Override
    public BigDecimal getTotalDistanceInCity() {
        // Reads inCity directly, so inCity must be set before any distance or cost total is
        // requested.
        return inCity.getDistance();
    }

    @NonNull
    @Override
    public BigDecimal getCostByDistanceOrTimeCostInCity() {
        return inCity.getCost();
    }

    @NonNull
    @Override
    public BigDecimal getTotalDistanceOutCity() {
        // Reads outCity directly; the totals below call it only after isOutCityRoutePresent.
        return outCity.getDistance();
    }

    @NonNull
    @Override
    public BigDecimal getCostByDistanceOrTimeCostOutCity() {
        return outCity.getCost();
    }

    @NonNull
    @Override
    public BigDecimal getTotalInAndOutCityCost() {
        // In-city cost is always used and out-city cost is added only when that region exists. For
        // example, 300 and 120 give 420, and without outCity the result is 300.
        if (isOutCityRoutePresent()) {
            return getCostByDistanceOrTimeCostInCity().add(getCostByDistanceOrTimeCostOutCity());
        } else {
            return getCostByDistanceOrTimeCostInCity();
        }
    }

    @NonNull
    @Override
    public BigDecimal getTotalDistance() {
        // Follows the same rule as the cost total: 8 km in the city plus 4 km outside gives 12 km.
        if (isOutCityRoutePresent()) {
            return getTotalDistanceInCity().add(getTotalDistanceOutCity());
        } else {
            return getTotalDistanceInCity();
        }
    }

    public CostDetails setKmMinCost(BigDecimal kmMinCost) {
        this.kmMinCost = kmMinCost;
        return this;
    }

    public CostDetails setFreeWait(int freeWait) {
        this.freeWait = freeWait;
        return this;
    }

    @Override
    public boolean isFinalPriceChangePresent() {
        return extra != null;
    }

    @NonNull
    @Override
    public PriceChangeCost getFinalPriceChangeCost() {
        return DataUtils.require(extra);
    }

    /**
     * Unlike most setters here it returns nothing, so it cannot be chained.
     */
    public void setFinalPriceChangeCost(PriceChangeCost finalPriceChange) {
        this.extra = finalPriceChange;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeSerializable also records null, so absent BigDecimal fields stay null after the
        // round trip.
        dest.writeSerializable(minCost);
        dest.writeSerializable(kmMinCost);
        dest.writeInt(freeWait);
        dest.writeParcelable(inCity, flags);
        dest.writeParcelable(outCity, flags);
        dest.writeTypedList(rate);
        // A null map is written as a zero count, so the reader can always read a count first.
        if (services != null) {
            dest.writeInt(services.size());
            for (Map.Entry<ServiceItem, BigDecimal> entry : services.entrySet()) {
                dest.writeParcelable(entry.getKey(), flags);
                dest.writeSerializable(entry.getValue());
            }
        } else {
            dest.writeInt(0);
        }

        // writeParcelable stores the class name, so the reader rebuilds extra as a PriceChangeCost
        // with its cost.
        dest.writeParcelable(extra, flags);
        dest.writeSerializable(totalCost);
        dest.writeSerializable(customCost);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Creator that Parcelable requires; it builds each instance through the parcel constructor.
     */
    public static final Creator<CostDetails> CREATOR = new Creator<CostDetails>() {
        @Override
        public CostDetails createFromParcel(Parcel in) {
            return new CostDetails(in);
        }

        @Override
        public CostDetails[] newArray(int size) {
            return new CostDetails[size];
        }
    };
}
