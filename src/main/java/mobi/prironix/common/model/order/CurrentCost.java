/*
 * Declares the queries for a trip's current cost as a Parcelable. These cover minimum cost,
 * in-city and out-city distance, duration and cost, price changes, the trip to the client, waiting
 * and idle time, and a custom cost. Many non-null getters are paired with an is…Present check that
 * callers consult first, as isExtendedCostPresent does. The default methods derive three results
 * from the abstract ones: whether the trip exceeds what the minimum cost includes, the total
 * duration of the trip to the client, and the amount finally to pay.
 */
package mobi.prironix.common.model.order;

import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public interface CurrentCost extends Parcelable {

    @NonNull
    BigDecimal getMinCost();

    boolean isFreeWaitingTimeAvailable();

    int getDecisionDurationBeforeLeftToClient();

    default boolean isDecisionDurationBeforeLeftToClientPresent() {
        // A value of 10 or less counts as absent, so 11 is the smallest value reported as present.
        return getDecisionDurationBeforeLeftToClient() > 10;
    }

    boolean isKmInMinCostPresent();

    @NonNull
    BigDecimal getKmInMinCost();

    boolean isMinInMinCostPresent();

    int getMinInMinCostInSeconds();

    int getFreeWaitingTimeInSeconds();

    // True when the in-city trip goes beyond the distance or time included in the minimum cost
    default boolean isExtendedCostPresent() {
        // Any cost type other than distance, duration included, falls through to the time
        // comparison. For example, 12.5 km against 10 included km is extended, and so is 900 s
        // against 600 included s. When nothing is included, any positive distance or time counts
        // as extended.
        if (getCostTypeInCity() == CostType.distance) {
            BigDecimal includedDistance = isKmInMinCostPresent() ? getKmInMinCost() : BigDecimal.ZERO;
            return getTotalDistanceInCity().compareTo(includedDistance) > 0;
        }

        int includedDuration = isMinInMinCostPresent() ? getMinInMinCostInSeconds() : 0;
        return getTotalDurationInCity() > includedDuration;
    }

    boolean isOutCityRoutePresent();

    @NonNull
    CostType getCostTypeInCity();

    @NonNull
    BigDecimal getTotalDistanceInCity();

    @NonNull
    BigDecimal getCostByDistanceOrTimeCostInCity();

    int getTotalDurationInCity();

    @NonNull
    CostType getCostTypeOutCity();

    @NonNull
    BigDecimal getTotalDistanceOutCity();

    @NonNull
    BigDecimal getCostByDistanceOrTimeCostOutCity();

    int getTotalDurationOutCity();

    @NonNull
    BigDecimal getTotalInAndOutCityCost();

    @NonNull
    BigDecimal getTotalDistance();

    int getTotalDuration();

    boolean isFinalPriceChangePresent();

    @NonNull
    PriceChangeCost getFinalPriceChangeCost();

    boolean isServicePriceChangesPresent();

    @NonNull
    Map<ServiceItem, BigDecimal> getServicePriceChangeCost();

    @NonNull
    BigDecimal getTotalServicePriceChangeCost();

    boolean isTotalPriceChangeCostPresent();

    @NonNull
    BigDecimal getTotalPriceChangeCost();

    @NonNull
    BigDecimal getTotalCost();

    @NonNull
    BigDecimal getToPayRoundingCost();

    boolean isRatePriceChangesPresent();

    @NonNull
    BigDecimal getTotalRatePriceChangeCost();

    @NonNull
    List<RatePriceChange> getRatePriceChanges();

    default boolean isToClientTripInCityDurationPresent() {
        return getToClientTripInCityDuration() > 0;
    }

    int getToClientTripInCityDuration();

    @NonNull
    BigDecimal getTotalInCityTripToClientDistance();

    boolean isTotalInCityTripToClientDistancePresent();

    default boolean isToClientTripOutCityDurationPresent() {
        return getToClientTripOutCityDuration() > 0;
    }

    int getToClientTripOutCityDuration();

    @NonNull
    BigDecimal getTotalOutCityTripToClientDistance();

    boolean isTotalOutCityTripToClientDistancePresent();

    default int getTotalToClientTripDuration() {
        // Both legs are added without presence checks; a leg of 0 adds nothing, so 300 and 0 give
        // 300.
        return getToClientTripInCityDuration() + getToClientTripOutCityDuration();
    }

    int getIdleTimeValue();

    @NonNull
    BigDecimal getIdleTimeCost();

    int getWaitingClientTimeValue();

    @NonNull
    BigDecimal getWaitingClientTimeCost();

    boolean isWaitingClientTimeCostPresent();

    boolean isTotalWaitingDuringTripTimeCostPresent();

    boolean isCustomCostPresent();

    @NonNull
    BigDecimal getCustomCost();

    void setCustomCost(@NonNull BigDecimal customCost);

    @NonNull
    default BigDecimal getFinalToPayCost() {
        // A custom cost overrides the computed one: with a custom cost of 250 and a to-pay cost of
        // 300 the result is 250.
        if (isCustomCostPresent()) {
            return getCustomCost();
        }

        return getToPayRoundingCost();
    }
}
