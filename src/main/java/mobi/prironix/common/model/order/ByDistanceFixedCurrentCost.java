/*
 * Partial CurrentCost for orders priced purely by distance: both in-city and out-of-city cost
 * types are distance, and every time-, waiting- and trip-to-client figure is fixed at zero or
 * false. Most of these overrides are final, so subclasses provide only the remaining
 * distance-based members. Custom cost is left open: getCustomCost and isCustomCostPresent can be
 * overridden, but setCustomCost throws.
 */
package mobi.prironix.common.model.order;

import android.support.annotation.NonNull;

import java.math.BigDecimal;

public abstract class ByDistanceFixedCurrentCost implements CurrentCost {

    /**
     * Both in-city and out-of-city pricing report distance; the two getters are final, so
     * subclasses cannot switch them to another cost type.
     */
    @NonNull
    @Override
    public final CostType getCostTypeInCity() {
        return CostType.distance;
    }

    @NonNull
    @Override
    public final BigDecimal getWaitingClientTimeCost() {
        return BigDecimal.ZERO;
    }

    @NonNull
    @Override
    public final BigDecimal getTotalInCityTripToClientDistance() {
        return BigDecimal.ZERO;
    }

    @NonNull
    @Override
    public final BigDecimal getTotalOutCityTripToClientDistance() {
        return BigDecimal.ZERO;
    }

    @NonNull
    @Override
    public final BigDecimal getIdleTimeCost() {
        return BigDecimal.ZERO;
    }

    @NonNull
    @Override
    public BigDecimal getCustomCost() {
        return BigDecimal.ZERO;
    }

    @NonNull
    @Override
    public final CostType getCostTypeOutCity() {
        return CostType.distance;
    }

    @Override
    public void setCustomCost(@NonNull BigDecimal customCost) {
        // Custom cost cannot be set on this type; any caller that edits the cost must check for
        // this type first or handle the exception.
        throw new UnsupportedOperationException();
    }

    @Override
    public final int getMinInMinCostInSeconds() {
        return 0;
    }

    @Override
    public final int getDecisionDurationBeforeLeftToClient() {
        return 0;
    }

    @Override
    public final int getWaitingClientTimeValue() {
        return 0;
    }

    @Override
    public final int getIdleTimeValue() {
        return 0;
    }

    @Override
    public final int getToClientTripOutCityDuration() {
        return 0;
    }

    @Override
    public final int getToClientTripInCityDuration() {
        return 0;
    }

    @Override
    public final int getTotalDuration() {
        return 0;
    }

    @Override
    public final int getTotalDurationInCity() {
        return 0;
    }

    @Override
    public final int getTotalDurationOutCity() {
        return 0;
    }

    /**
     * Each presence flag below is false, matching the zero values above, so callers that test the
     * flag first skip these figures.
     */
    @Override
    public final boolean isTotalInCityTripToClientDistancePresent() {
        return false;
    }

    @Override
    public final boolean isTotalOutCityTripToClientDistancePresent() {
        return false;
    }

    @Override
    public final boolean isTotalWaitingDuringTripTimeCostPresent() {
        return false;
    }

    @Override
    public final boolean isWaitingClientTimeCostPresent() {
        return false;
    }

    @Override
    public final boolean isFreeWaitingTimeAvailable() {
        return false;
    }

    @Override
    public boolean isCustomCostPresent() { return false; }
}
