/*
 * Prices a trip that has not begun. The builder serves as its own snapshot, reporting zero
 * distance, duration, waiting and idle time, so the cost is the rate's minimum cost plus rate and
 * service adjustments and pay rounding. The rate comes from RateLocalStore and the start time is
 * the moment of construction, which fixes the hour and weekday used for the rate's own price
 * change.
 */
package mobi.prironix.driver.component.taximeter.builder;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.math.BigDecimal;

import mobi.prironix.common.model.logic.RateType;
import mobi.prironix.common.model.order.CostType;
import mobi.prironix.common.model.order.CurrentCost;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.utils.DateTimeUtils;
import mobi.prironix.driver.component.cost.CurrentCostCalculatorUtils;
import mobi.prironix.driver.component.taximeter.TaximeterCostBuilder;
import mobi.prironix.driver.component.taximeter.TaximeterSnapshot;
import mobi.prironix.driver.model.local.order.CostByDistanceOrTime;
import mobi.prironix.driver.model.local.order.DefaultCurrentCost;
import mobi.prironix.driver.model.local.order.TaximeterOptions;
import mobi.prironix.driver.storage.RateLocalStore;

public class StartTaximeterCostBuilder extends AbstractTaximeterCostBuilder implements TaximeterCostBuilder, TaximeterSnapshot {

    /**
     * Carries the rate's minimum cost as the in-city cost, typed as duration for time-based rates
     * and as distance otherwise; the out-of-city side uses
     * CostByDistanceOrTime.NULL_COST_INSTANCE.
     */
    private final CostByDistanceOrTime minCostInCityInstance;

    public StartTaximeterCostBuilder(@NonNull TaximeterOptions options) {
        super(LocalStoreFactory.getLocalStore(RateLocalStore.class).getRate(), options, DateTimeUtils.nowInSeconds());

        this.minCostInCityInstance = new CostByDistanceOrTime(rate.getMinCost(),
                rate.getRateType() == RateType.time ? CostType.duration : CostType.distance);
    }

    @NonNull
    public CurrentCost getCurrentCost() {
        // Feeds the builder's own all-zero snapshot into getCurrentCost.
        return getCurrentCost(this);
    }

    @NonNull
    @Override
    public CurrentCost getCurrentCost(@NonNull TaximeterSnapshot taximeterSnapshot) {
        final DefaultCurrentCost currentCost = new DefaultCurrentCost();

        CurrentCostCalculatorUtils.setInAndOutCityCosts(
                taximeterSnapshot.getTotalDistanceInCity(),
                taximeterSnapshot.getTotalDistanceOutCity(),
                taximeterSnapshot.getTotalDurationInCity(),
                taximeterSnapshot.getTotalDurationOutCity(),
                minCostInCityInstance,
                CostByDistanceOrTime.NULL_COST_INSTANCE,
                staticCostDataProvider,
                currentCost);

        setRatePriceChange(currentCost);

        if (options.isServicesPresent()) {
            setAdditionalServicePriceChanges(options, currentCost);
        }

        CurrentCostCalculatorUtils.setTotalPriceChangeCost(currentCost);
        CurrentCostCalculatorUtils.setTotalCost(currentCost);
        setRoundingToPayCost(currentCost);

        return currentCost;
    }

    @NonNull
    @Override
    public BigDecimal getTotalDistanceInCity() {
        return BigDecimal.ZERO;
    }

    @NonNull
    @Override
    public BigDecimal getTotalDistanceOutCity() {
        return BigDecimal.ZERO;
    }

    @Override
    public int getIdleTime() {
        return 0;
    }

    @Nullable
    @Override
    public BigDecimal getInCityTripToClientDistance() {
        return null;
    }

    @Nullable
    @Override
    public BigDecimal getOutCityTripToClientDistance() {
        return null;
    }

    @Override
    public int getTotalDecisionBeforeLeftToClientTime() {
        return 0;
    }

    @Override
    public int getTotalDurationInCity() {
        return 0;
    }

    @Override
    public int getTotalDurationOutCity() {
        return 0;
    }

    @Override
    public int getTotalTripToClientInCityTime() {
        return 0;
    }

    @Override
    public int getTotalTripToClientOutCityTime() {
        return 0;
    }

    @Override
    public int getWaitingClientTime() {
        return 0;
    }

    @Override
    public boolean isFreeWaitingTimeAvailable() {
        // Reports free waiting as available, though this builder's pricing never reads the flag.
        return true;
    }
}
