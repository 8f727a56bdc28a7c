/*
 * Holds one snapshot of an order's cost breakdown: minimum-cost terms, in-city and out-of-city
 * charges, client waiting and idle time, rate and service price changes, a final price change, the
 * total, rounding, a custom cost, and trip-to-client durations and distances. Every value is
 * stored as given and none is computed from another. Gson maps each field to a short JSON key
 * through @SerializedName. Android Parcel transfer works as a pair: writeToParcel emits the fields
 * in a fixed order, and the protected Parcel constructor reads them back in that same order.
 * Optional values are represented by null, an empty collection or a non-positive int, and the
 * matching is...Present method tests for that.
 */
package mobi.prironix.driver.model.local.order;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.prironix.common.annotation.SerializationOrder;
import mobi.prironix.common.model.order.CostType;
import mobi.prironix.common.model.order.CurrentCost;
import mobi.prironix.common.model.order.PriceChangeCost;
import mobi.prironix.common.model.order.RatePriceChange;
import mobi.prironix.common.model.order.ServiceItem;
import mobi.prironix.common.utils.DataUtils;

/**
 * Implements CurrentCost by storing values only. No method here derives one field from another, so
 * sums such as totalCost or totalPriceChangeCost match their parts only when whoever fills the
 * object sets them that way.
 */
public class DefaultCurrentCost implements Parcelable, CurrentCost {
    /**
     * Android looks up this public static field by name to rebuild instances from a Parcel, so it
     * must keep this exact name and modifiers.
     */
    public static final Creator<DefaultCurrentCost> CREATOR = new Creator<DefaultCurrentCost>() {
        @Override
        public DefaultCurrentCost createFromParcel(Parcel source) {
            // Delegates to the protected Parcel constructor, which reads the fields in the order
            // writeToParcel wrote them.
            return new DefaultCurrentCost(source);
        }

        @Override
        public DefaultCurrentCost[] newArray(int size) {
            // Returns an array of the requested length filled with nulls, which is what the
            // Parcelable contract expects.
            return new DefaultCurrentCost[size];
        }
    };

    // cost
    @SerializedName("minCost")
    @SerializationOrder(1)
    private BigDecimal minCost;
    /**
     * May be left null. isKmInMinCostPresent reports that case, and the parcel keeps the null
     * because writeSerializable accepts it.
     */
    @SerializedName("kmMinCost")
    @SerializationOrder(2)
    private BigDecimal kmInMinCost;
    @SerializedName("minMinCost")
    @SerializationOrder(3)
    private int minInMinCostInSeconds;
    /**
     * Plain int with no presence test; an object that never had it set reports 0.
     */
    @SerializedName("freeWait")
    @SerializationOrder(4)
    private int freeWaitingTimeInSeconds;

    // calculation
    @SerializedName("typeInCity")
    @SerializationOrder(5)
    private CostType costTypeInCity;
    @SerializedName("distInCity")
    @SerializationOrder(6)
    private BigDecimal totalDistanceInCity;
    @SerializedName("durInCity")
    @SerializationOrder(7)
    private int totalDurationInCity;
    @SerializedName("calcCostInCity")
    @SerializationOrder(8)
    private BigDecimal costByDistanceOrTimeCostInCity;
    /**
     * This flag is set on its own. No method links it to costTypeOutCity, totalDistanceOutCity or
     * the out-of-city cost, so a true flag does not guarantee those fields are filled.
     */
    @SerializedName("hasOutCity")
    @SerializationOrder(9)
    private boolean outCityRoutePresent;
    @SerializedName("typeOutCity")
    @SerializationOrder(10)
    private CostType costTypeOutCity;
    @SerializedName("distOutCity")
    @SerializationOrder(11)
    private BigDecimal totalDistanceOutCity;
    @SerializedName("durOutCity")
    @SerializationOrder(12)
    private int totalDurationOutCity;
    @SerializedName("calcCostOutCity")
    @SerializationOrder(13)
    private BigDecimal costByDistanceOrTimeCostOutCity;
    /**
     * Stored separately from the in-city and out-of-city distances. Nothing here adds them
     * together, so setTotalDistance has to be called explicitly.
     */
    @SerializedName("totalDist")
    @SerializationOrder(14)
    private BigDecimal totalDistance;
    @SerializedName("totalDur")
    @SerializationOrder(15)
    private int totalDuration;
    /**
     * Stored, not summed from costByDistanceOrTimeCostInCity and costByDistanceOrTimeCostOutCity;
     * both parts and this total are set independently.
     */
    @SerializedName("totalFull")
    @SerializationOrder(16)
    private BigDecimal totalInAndOutCityCost;

    // waiting client
    @SerializedName("freeWaitAvail")
    @SerializationOrder(17)
    private boolean freeWaitingTimeAvailable;
    @SerializedName("waitClientValue")
    @SerializationOrder(18)
    private int waitingClientTimeValue;
    /**
     * Null means absent, as isWaitingClientTimeCostPresent reports. waitingClientTimeValue beside
     * it is an int and has no such check.
     */
    @SerializedName("waitClientCost")
    @SerializationOrder(19)
    private BigDecimal waitingClientTimeCost;

    // idle time
    @SerializedName("idleValue")
    @SerializationOrder(20)
    private int idleTimeValue;
    @SerializedName("idleCost")
    @SerializationOrder(21)
    private BigDecimal idleTimeCost;

    // price changes
    @SerializedName("ratePCs")
    @SerializationOrder(22)
    private List<RatePriceChange> ratePriceChanges;
    @SerializedName("totalRatePC")
    @SerializationOrder(23)
    private BigDecimal totalRatePriceChangeCost;
    /**
     * After a parcel round trip this is rebuilt as a HashMap keyed by ServiceItem instances read
     * back from the parcel, so lookups by key depend on how ServiceItem implements equality.
     */
    @SerializedName("servicePC")
    @SerializationOrder(24)
    private Map<ServiceItem, BigDecimal> servicePriceChangeCost;
    @SerializedName("totalSPC")
    @SerializationOrder(25)
    private BigDecimal totalServicePriceChangeCost;
    /**
     * Kept apart from totalRatePriceChangeCost and totalServicePriceChangeCost and may be null;
     * isTotalPriceChangeCostPresent reports that.
     */
    @SerializedName("totalPC")
    @SerializationOrder(26)
    private BigDecimal totalPriceChangeCost;

    // final price change
    @SerializedName("extra")
    @SerializationOrder(27)
    private PriceChangeCost extra;

    // total cost
    @SerializedName("totalCost")
    @SerializationOrder(29)
    private BigDecimal totalCost;

    // round calculation
    @SerializedName("toPayRound")
    @SerializationOrder(31)
    private BigDecimal toPayRoundingCost;

    // driver changed calculation
    @SerializedName("userCost")
    @SerializationOrder(32)
    private BigDecimal userSpecifiedToPayCost;

    // decision waiting before left to client
    @SerializedName("decisionDurBefLeft")
    @SerializationOrder(34)
    private int decisionDurationBeforeLeftToClient;

    // trips to client
    @SerializedName("toClntTripInCityDur")
    @SerializationOrder(35)
    private int toClientTripInCityDuration;
    @SerializedName("toClntTripOutCityDur")
    @SerializationOrder(36)
    private int toClientTripOutCityDuration;

    // trips to client distances
    @SerializedName("tripToClientInCity")
    @SerializationOrder(37)
    private BigDecimal totalInCityTripToClientDistance;
    /**
     * Null when no out-of-city distance to the client was set;
     * isTotalOutCityTripToClientDistancePresent checks exactly this.
     */
    @SerializedName("tripToClientOutCity")
    @SerializationOrder(38)
    private BigDecimal totalOutCityTripToClientDistance;

    /**
     * Leaves every reference field null, ints at 0 and booleans false. A fresh instance therefore
     * reports no km-in-min-cost, no custom cost, no final price change and no price changes until
     * setters run. Gson can also build instances through this constructor.
     */
    public DefaultCurrentCost() {
    }

    @Override
    @NonNull
    public BigDecimal getMinCost() {
        // minCost has no presence method, unlike kmInMinCost; the field is passed through
        // DataUtils.require and the result is returned.
        return DataUtils.require(minCost);
    }

    /**
     * Setters of this shape return this so a builder-style chain can fill the object in a single
     * expression.
     */
    public DefaultCurrentCost setMinCost(@NonNull BigDecimal minCost) {
        this.minCost = DataUtils.require(minCost);
        return this;
    }

    @Override
    public boolean isKmInMinCostPresent() {
        // Null is the only absent state here; a stored BigDecimal zero still counts as present.
        return kmInMinCost != null;
    }

    @Override
    @NonNull
    public BigDecimal getKmInMinCost() {
        return DataUtils.require(kmInMinCost);
    }

    public DefaultCurrentCost setKmInMinCost(@NonNull BigDecimal kmInMinCost) {
        this.kmInMinCost = DataUtils.require(kmInMinCost);
        return this;
    }

    @Override
    public boolean isMinInMinCostPresent() {
        // Absence is tested as a value of zero or less instead of null. For example, 0 or -5 gives
        // false and 60 gives true.
        return minInMinCostInSeconds > 0;
    }

    @Override
    public int getMinInMinCostInSeconds() {
        return minInMinCostInSeconds;
    }

    public DefaultCurrentCost setMinInMinCostInSeconds(int minInMinCostInSeconds) {
        this.minInMinCostInSeconds = minInMinCostInSeconds;
        return this;
    }

    @Override
    public int getFreeWaitingTimeInSeconds() {
        return freeWaitingTimeInSeconds;
    }

    public DefaultCurrentCost setFreeWaitingTimeInSeconds(int freeWaitingTimeInSeconds) {
        this.freeWaitingTimeInSeconds = freeWaitingTimeInSeconds;
        return this;
    }

    @Override
    @NonNull
    public CostType getCostTypeInCity() {
        // costTypeInCity may be null on a fresh object or after reading a parcel that stored -1
        // for it.
        return DataUtils.require(costTypeInCity);
    }

    public DefaultCurrentCost setCostTypeInCity(@NonNull CostType costTypeInCity) {
        this.costTypeInCity = DataUtils.require(costTypeInCity);
        return this;
    }

    @Override
    @NonNull
    public BigDecimal getTotalDistanceInCity() {
        return DataUtils.require(totalDistanceInCity);
    }

    public DefaultCurrentCost setTotalDistanceInCity(@NonNull BigDecimal totalDistanceInCity) {
        this.totalDistanceInCity = DataUtils.require(totalDistanceInCity);
        return this;
    }

    @Override
    public int getTotalDurationInCity() {
        return totalDurationInCity;
    }

    public DefaultCurrentCost setTotalDurationInCity(int totalDurationInCity) {
        this.totalDurationInCity = totalDurationInCity;
        return this;
    }

    @Override
    @NonNull
    public BigDecimal getCostByDistanceOrTimeCostInCity() {
        return DataUtils.require(costByDistanceOrTimeCostInCity);
    }

    public DefaultCurrentCost setCostByDistanceOrTimeCostInCity(@NonNull BigDecimal costByDistanceOrTimeCostInCity) {
        this.costByDistanceOrTimeCostInCity = DataUtils.require(costByDistanceOrTimeCostInCity);
        return this;
    }

    @Override
    public boolean isOutCityRoutePresent() {
        // Returns the stored flag as is; see the field for how it relates to the out-of-city
        // values.
        return outCityRoutePresent;
    }

    public DefaultCurrentCost setOutCityRoutePresent(boolean outCityRoutePresent) {
        this.outCityRoutePresent = outCityRoutePresent;
        return this;
    }

    @Override
    @NonNull
    public CostType getCostTypeOutCity() {
        return DataUtils.require(costTypeOutCity);
    }

    public DefaultCurrentCost setCostTypeOutCity(@NonNull CostType costTypeOutCity) {
        this.costTypeOutCity = DataUtils.require(costTypeOutCity);
        return this;
    }

    @Override
    @NonNull
    public BigDecimal getTotalDistanceOutCity() {
        return DataUtils.require(totalDistanceOutCity);
    }

    public DefaultCurrentCost setTotalDistanceOutCity(@NonNull BigDecimal totalDistanceOutCity) {
        this.totalDistanceOutCity = DataUtils.require(totalDistanceOutCity);
        return this;
    }

    @Override
    public int getTotalDurationOutCity() {
        return totalDurationOutCity;
    }

    public DefaultCurrentCost setTotalDurationOutCity(int totalDurationOutCity) {
        this.totalDurationOutCity = totalDurationOutCity;
        return this;
    }

    @Override
    @NonNull
    public BigDecimal getCostByDistanceOrTimeCostOutCity() {
        return DataUtils.require(costByDistanceOrTimeCostOutCity);
    }

    public DefaultCurrentCost setCostByDistanceOrTimeCostOutCity(@NonNull BigDecimal costByDistanceOrTimeCostOutCity) {
        this.costByDistanceOrTimeCostOutCity = DataUtils.require(costByDistanceOrTimeCostOutCity);
        return this;
    }

    @Override
    @NonNull
    public BigDecimal getTotalDistance() {
        return DataUtils.require(totalDistance);
    }

    public DefaultCurrentCost setTotalDistance(@NonNull BigDecimal totalDistance) {
        this.totalDistance = DataUtils.require(totalDistance);
        return this;
    }

    @Override
    public int getTotalDuration() {
        return totalDuration;
    }

    public DefaultCurrentCost setTotalDuration(int totalDuration) {
        this.totalDuration = totalDuration;
        return this;
    }

    @Override
    @NonNull
    public BigDecimal getTotalInAndOutCityCost() {
        return DataUtils.require(totalInAndOutCityCost);
    }

    public DefaultCurrentCost setTotalInAndOutCityCost(@NonNull BigDecimal totalInAndOutCityCost) {
        this.totalInAndOutCityCost = DataUtils.require(totalInAndOutCityCost);
        return this;
    }

    @Override
    public int getWaitingClientTimeValue() {
        return waitingClientTimeValue;
    }

    public DefaultCurrentCost setWaitingClientTimeValue(int waitingClientTimeValue) {
        this.waitingClientTimeValue = waitingClientTimeValue;
        return this;
    }

    @Override
    public boolean isWaitingClientTimeCostPresent() {
        // Only the cost part of client waiting can be absent; getWaitingClientTimeValue always has
        // an int to return.
        return waitingClientTimeCost != null;
    }

    @Override
    @NonNull
    public BigDecimal getWaitingClientTimeCost() {
        return DataUtils.require(waitingClientTimeCost);
    }

    public DefaultCurrentCost setWaitingClientTimeCost(@NonNull BigDecimal waitingClientTimeCost) {
        this.waitingClientTimeCost = DataUtils.require(waitingClientTimeCost);
        return this;
    }

    @Override
    public int getIdleTimeValue() {
        return idleTimeValue;
    }

    public DefaultCurrentCost setIdleTimeValue(int idleTimeValue) {
        this.idleTimeValue = idleTimeValue;
        return this;
    }

    @Override
    public boolean isFreeWaitingTimeAvailable() {
        return freeWaitingTimeAvailable;
    }

    public DefaultCurrentCost setFreeWaitingTimeAvailable(boolean freeWaitingTimeAvailable) {
        this.freeWaitingTimeAvailable = freeWaitingTimeAvailable;
        return this;
    }

    @Override
    @NonNull
    public BigDecimal getIdleTimeCost() {
        return DataUtils.require(idleTimeCost);
    }

    public DefaultCurrentCost setIdleTimeCost(@NonNull BigDecimal idleTimeCost) {
        this.idleTimeCost = DataUtils.require(idleTimeCost);
        return this;
    }

    @Override
    public boolean isRatePriceChangesPresent() {
        // Null and empty both count as absent. An empty list passed to setRatePriceChanges makes
        // this return false, while getRatePriceChanges still returns that empty list.
        return ratePriceChanges != null && !ratePriceChanges.isEmpty();
    }

    @Override
    @NonNull
    public List<RatePriceChange> getRatePriceChanges() {
        return DataUtils.require(ratePriceChanges);
    }

    public DefaultCurrentCost setRatePriceChanges(@NonNull List<RatePriceChange> ratePriceChanges) {
        this.ratePriceChanges = DataUtils.require(ratePriceChanges);
        return this;
    }

    @Override
    @NonNull
    public BigDecimal getTotalRatePriceChangeCost() {
        return DataUtils.require(totalRatePriceChangeCost);
    }

    public DefaultCurrentCost setTotalRatePriceChangeCost(@NonNull BigDecimal totalRatePriceChangeCost) {
        this.totalRatePriceChangeCost = DataUtils.require(totalRatePriceChangeCost);
        return this;
    }

    @Override
    public boolean isServicePriceChangesPresent() {
        // Same rule as for rate changes: null or empty gives false. An empty map written to a
        // parcel comes back null, and this method returns false in both cases.
        return servicePriceChangeCost != null && !servicePriceChangeCost.isEmpty();
    }

    @Override
    @NonNull
    public Map<ServiceItem, BigDecimal> getServicePriceChangeCost() {
        return DataUtils.require(servicePriceChangeCost);
    }

    public DefaultCurrentCost setServicePriceChangeCost(@NonNull Map<ServiceItem, BigDecimal> servicePriceChangeCost) {
        this.servicePriceChangeCost = DataUtils.require(servicePriceChangeCost);
        return this;
    }

    @Override
    @NonNull
    public BigDecimal getTotalServicePriceChangeCost() {
        return DataUtils.require(totalServicePriceChangeCost);
    }

    public DefaultCurrentCost setTotalServicePriceChangeCost(@NonNull BigDecimal totalServicePriceChangeCost) {
        this.totalServicePriceChangeCost = DataUtils.require(totalServicePriceChangeCost);
        return this;
    }

    @Override
    public boolean isTotalPriceChangeCostPresent() {
        // Only null counts as absent; a zero total price change still reports as present.
        return totalPriceChangeCost != null;
    }

    @Override
    @NonNull
    public BigDecimal getTotalPriceChangeCost() {
        return DataUtils.require(totalPriceChangeCost);
    }

    public DefaultCurrentCost setTotalPriceChangeCost(@NonNull BigDecimal totalPriceChangeCost) {
        this.totalPriceChangeCost = DataUtils.require(totalPriceChangeCost);
        return this;
    }

    @Override
    public boolean isFinalPriceChangePresent() {
        // Reads the field named extra, which holds the final price change that
        // getFinalPriceChangeCost returns.
        return extra != null;
    }

    @Override
    @NonNull
    public PriceChangeCost getFinalPriceChangeCost() {
        return DataUtils.require(extra);
    }

    /**
     * Unlike most setters here, this one accepts null and returns nothing. Passing null makes
     * isFinalPriceChangePresent return false again.
     */
    public void setFinalPriceChangeCost(@Nullable PriceChangeCost extra) {
        this.extra = extra;
    }

    @Override
    @NonNull
    public BigDecimal getTotalCost() {
        return DataUtils.require(totalCost);
    }

    public DefaultCurrentCost setTotalCost(@NonNull BigDecimal totalCost) {
        this.totalCost = DataUtils.require(totalCost);
        return this;
    }

    @Override
    @NonNull
    public BigDecimal getToPayRoundingCost() {
        return DataUtils.require(toPayRoundingCost);
    }

    @NonNull
    public DefaultCurrentCost setToPayRoundingCost(@NonNull BigDecimal toPayRoundingCost) {
        this.toPayRoundingCost = DataUtils.require(toPayRoundingCost);
        return this;
    }

    @Override
    public boolean isCustomCostPresent() {
        // The custom cost is optional. It becomes present through setCustomCost and absent again
        // through clearDriverCustomCost.
        return userSpecifiedToPayCost != null;
    }

    @Override
    @NonNull
    public BigDecimal getCustomCost() {
        return DataUtils.require(userSpecifiedToPayCost);
    }

    @Override
    public void setCustomCost(@NonNull BigDecimal userCost) {
        // Returns void because its signature comes from CurrentCost; the argument is passed
        // through DataUtils.require before it is stored.
        this.userSpecifiedToPayCost = DataUtils.require(userCost);
    }

    public void clearDriverCustomCost() {
        // Nulls the field so isCustomCostPresent returns false. setCustomCost is annotated to take
        // a non-null value, so clearing goes through this method.
        userSpecifiedToPayCost = null;
    }

    @Override
    public boolean isTotalWaitingDuringTripTimeCostPresent() {
        // Tests idleTimeCost, the same field getIdleTimeCost returns; there is no separate field
        // for waiting during the trip.
        return idleTimeCost != null;
    }

    @Override
    public int getDecisionDurationBeforeLeftToClient() {
        return decisionDurationBeforeLeftToClient;
    }

    public DefaultCurrentCost setDecisionDurationBeforeLeftToClient(int decisionDurationBeforeLeftToClient) {
        this.decisionDurationBeforeLeftToClient = decisionDurationBeforeLeftToClient;
        return this;
    }

    @Override
    public int getToClientTripInCityDuration() {
        return toClientTripInCityDuration;
    }

    public DefaultCurrentCost setToClientTripInCityDuration(int toClientTripInCityDuration) {
        this.toClientTripInCityDuration = toClientTripInCityDuration;
        return this;
    }

    @Override
    public int getToClientTripOutCityDuration() {
        return toClientTripOutCityDuration;
    }

    public DefaultCurrentCost setToClientTripOutCityDuration(int toClientTripOutCityDuration) {
        this.toClientTripOutCityDuration = toClientTripOutCityDuration;
        return this;
    }

    @Override
    public boolean isTotalInCityTripToClientDistancePresent() {
        return totalInCityTripToClientDistance != null;
    }

    @Override
    @NonNull
    public BigDecimal getTotalInCityTripToClientDistance() {
        return DataUtils.require(totalInCityTripToClientDistance);
    }

    public DefaultCurrentCost setTotalInCityTripToClientDistance(@NonNull BigDecimal totalInCityTripToClientDistance) {
        this.totalInCityTripToClientDistance = DataUtils.require(totalInCityTripToClientDistance);
        return this;
    }

    @Override
    public boolean isTotalOutCityTripToClientDistancePresent() {
        return totalOutCityTripToClientDistance != null;
    }

    @Override
    @NonNull
    public BigDecimal getTotalOutCityTripToClientDistance() {
        return DataUtils.require(totalOutCityTripToClientDistance);
    }

    public DefaultCurrentCost setTotalOutCityTripToClientDistance(@NonNull BigDecimal totalOutCityTripToClientDistance) {
        this.totalOutCityTripToClientDistance = DataUtils.require(totalOutCityTripToClientDistance);
        return this;
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel contents carry no special objects such as file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here works as a wire format. The Parcel constructor reads values back by
        // position and type, so adding, removing or reordering one write without the matching read
        // shifts every later field.
        dest.writeSerializable(this.minCost);
        dest.writeSerializable(this.kmInMinCost);
        dest.writeInt(this.minInMinCostInSeconds);
        dest.writeInt(this.freeWaitingTimeInSeconds);
        // The enum is stored as its ordinal, with -1 meaning null. The reader indexes
        // CostType.values() with this number, so ordinal 2 is read back as CostType.values()[2];
        // reordering CostType constants changes the mapping.
        dest.writeInt(this.costTypeInCity == null ? -1 : this.costTypeInCity.ordinal());
        dest.writeSerializable(this.totalDistanceInCity);
        dest.writeInt(this.totalDurationInCity);
        dest.writeSerializable(this.costByDistanceOrTimeCostInCity);
        // A boolean takes one byte, 1 for true and 0 for false; the reader treats any nonzero byte
        // as true.
        dest.writeByte(this.outCityRoutePresent ? (byte) 1 : (byte) 0);
        // Same ordinal-or-minus-one encoding as the in-city type, with the condition written the
        // other way round.
        dest.writeInt(this.costTypeOutCity != null ? this.costTypeOutCity.ordinal() : -1);
        dest.writeSerializable(this.totalDistanceOutCity);
        dest.writeInt(this.totalDurationOutCity);
        dest.writeSerializable(this.costByDistanceOrTimeCostOutCity);
        dest.writeSerializable(this.totalDistance);
        dest.writeInt(this.totalDuration);
        dest.writeSerializable(this.totalInAndOutCityCost);
        dest.writeByte(this.freeWaitingTimeAvailable ? (byte) 1 : (byte) 0);
        dest.writeInt(this.waitingClientTimeValue);
        dest.writeSerializable(this.waitingClientTimeCost);
        dest.writeInt(this.idleTimeValue);
        dest.writeSerializable(this.idleTimeCost);
        // Android's writeTypedList writes -1 for a null list, and createTypedArrayList turns that
        // back into null. An empty list therefore round-trips as an empty list, not as null.
        dest.writeTypedList(this.ratePriceChanges);
        dest.writeSerializable(this.totalRatePriceChangeCost);
        // The map is written as a count followed by one key and value per entry. A null map is
        // written as count 0, the same as an empty one.
        if (this.servicePriceChangeCost != null) {
            dest.writeInt(this.servicePriceChangeCost.size());
            for (Map.Entry<ServiceItem, BigDecimal> entry : this.servicePriceChangeCost.entrySet()) {
                // The key is written with its class name so readParcelable can find its creator,
                // and the value follows as a serializable BigDecimal.
                dest.writeParcelable(entry.getKey(), flags);
                dest.writeSerializable(entry.getValue());
            }
        } else {
            dest.writeInt(0);
        }
        dest.writeSerializable(this.totalServicePriceChangeCost);
        dest.writeSerializable(this.totalPriceChangeCost);
        // writeParcelable handles null by writing a null marker, so a missing final price change
        // is read back as null.
        dest.writeParcelable(this.extra, flags);
        dest.writeSerializable(this.totalCost);
        dest.writeSerializable(this.toPayRoundingCost);
        dest.writeSerializable(this.userSpecifiedToPayCost);
        dest.writeInt(this.decisionDurationBeforeLeftToClient);
        dest.writeInt(this.toClientTripInCityDuration);
        dest.writeInt(this.toClientTripOutCityDuration);
        dest.writeSerializable(this.totalInCityTripToClientDistance);
        dest.writeSerializable(this.totalOutCityTripToClientDistance);
    }

    /**
     * Each read uses the same method and position as its write. The BigDecimal casts hold only
     * because writeToParcel put a BigDecimal or null at that position.
     */
    protected DefaultCurrentCost(Parcel in) {
        this.minCost = (BigDecimal) in.readSerializable();
        this.kmInMinCost = (BigDecimal) in.readSerializable();
        this.minInMinCostInSeconds = in.readInt();
        this.freeWaitingTimeInSeconds = in.readInt();
        int tmpCostTypeInCity = in.readInt();
        // -1 maps back to null; any other number indexes CostType.values(). For example, 0 gives
        // the first declared constant.
        this.costTypeInCity = tmpCostTypeInCity == -1 ? null : CostType.values()[tmpCostTypeInCity];
        this.totalDistanceInCity = (BigDecimal) in.readSerializable();
        this.totalDurationInCity = in.readInt();
        this.costByDistanceOrTimeCostInCity = (BigDecimal) in.readSerializable();
        this.outCityRoutePresent = in.readByte() != 0;
        int tmpCostTypeOutCity = in.readInt();
        this.costTypeOutCity = tmpCostTypeOutCity == -1 ? null : CostType.values()[tmpCostTypeOutCity];
        this.totalDistanceOutCity = (BigDecimal) in.readSerializable();
        this.totalDurationOutCity = in.readInt();
        this.costByDistanceOrTimeCostOutCity = (BigDecimal) in.readSerializable();
        this.totalDistance = (BigDecimal) in.readSerializable();
        this.totalDuration = in.readInt();
        this.totalInAndOutCityCost = (BigDecimal) in.readSerializable();
        this.freeWaitingTimeAvailable = in.readByte() != 0;
        this.waitingClientTimeValue = in.readInt();
        this.waitingClientTimeCost = (BigDecimal) in.readSerializable();
        this.idleTimeValue = in.readInt();
        this.idleTimeCost = (BigDecimal) in.readSerializable();
        // RatePriceChange.CREATOR rebuilds each element, and -1 written for a null list yields
        // null here.
        this.ratePriceChanges = in.createTypedArrayList(RatePriceChange.CREATOR);
        this.totalRatePriceChangeCost = (BigDecimal) in.readSerializable();
        int servicePriceChangeCostSize = in.readInt();
        // A count of 0 leaves the map null, so a written empty or null map both arrive as null. A
        // count of 2 builds a HashMap and reads two key-value pairs in the order they were
        // written.
        if (servicePriceChangeCostSize > 0) {
            // The count is used as the initial capacity, sized to the number of entries about to
            // be inserted.
            this.servicePriceChangeCost = new HashMap<>(servicePriceChangeCostSize);
            for (int i = 0; i < servicePriceChangeCostSize; i++) {
                // ServiceItem's class loader is passed so the key's class and creator can be
                // resolved while unparcelling.
                ServiceItem key = in.readParcelable(ServiceItem.class.getClassLoader());
                BigDecimal value = (BigDecimal) in.readSerializable();
                this.servicePriceChangeCost.put(key, value);
            }
        }
        this.totalServicePriceChangeCost = (BigDecimal) in.readSerializable();
        this.totalPriceChangeCost = (BigDecimal) in.readSerializable();
        // PriceChangeCost's class loader resolves the stored class name. A null written by
        // writeToParcel is read back as null, which leaves isFinalPriceChangePresent false.
        this.extra = in.readParcelable(PriceChangeCost.class.getClassLoader());
        this.totalCost = (BigDecimal) in.readSerializable();
        this.toPayRoundingCost = (BigDecimal) in.readSerializable();
        this.userSpecifiedToPayCost = (BigDecimal) in.readSerializable();
        this.decisionDurationBeforeLeftToClient = in.readInt();
        this.toClientTripInCityDuration = in.readInt();
        this.toClientTripOutCityDuration = in.readInt();
        this.totalInCityTripToClientDistance = (BigDecimal) in.readSerializable();
        // This is the last value written by writeToParcel. Any new field must be appended at the
        // same position in both methods.
        this.totalOutCityTripToClientDistance = (BigDecimal) in.readSerializable();
    }
}
