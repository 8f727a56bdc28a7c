/*
 * Computes the running cost of a trip from a snapshot. The calculator prices the in-city and
 * out-of-city distance or duration, buildCurrentCost layers on to-client trip data, waiting and
 * idle charges, rate and service adjustments, totals and pay rounding, and getCurrentCost then
 * sets a driver-set cost and appends a change-log entry when the config allows. Step order inside
 * buildCurrentCost matters because the adjustments read the base city costs and rounding reads the
 * total cost.
 */
package mobi.prironix.driver.component.taximeter.builder;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import java.math.BigDecimal;
import java.math.RoundingMode;

import mobi.prironix.common.model.order.CurrentCost;
import mobi.prironix.common.utils.DateTimeUtils;
import mobi.prironix.driver.component.cost.CurrentCostCalculatorUtils;
import mobi.prironix.driver.component.taximeter.TaximeterCalculator;
import mobi.prironix.driver.component.taximeter.TaximeterConfig;
import mobi.prironix.driver.component.taximeter.TaximeterCostBuilder;
import mobi.prironix.driver.component.taximeter.TaximeterSnapshot;
import mobi.prironix.driver.component.taximeter.impl.TaximeterChangeLogBuilder;
import mobi.prironix.driver.model.local.order.CostByDistanceOrTime;
import mobi.prironix.driver.model.local.order.DefaultCurrentCost;

public class DefaultTaximeterCostBuilder extends AbstractTaximeterCostBuilder implements TaximeterCostBuilder {

    private final TaximeterConfig config;
    private final TaximeterCalculator calculator;

    public DefaultTaximeterCostBuilder(@NonNull TaximeterConfig config, @NonNull TaximeterCalculator calculator) {
        super(config.getRate(), config.getOptions(), config.getStartedUnixTime());
        this.config = config;
        this.calculator = calculator;
    }

    @NonNull
    @Override
    public final CurrentCost getCurrentCost(@NonNull TaximeterSnapshot taximeterSnapshot) {
        final CostByDistanceOrTime costByDistanceOrTimeInCity =
                calculator.getCostByDistanceOrTimeInCity(taximeterSnapshot.getTotalDistanceInCity(),
                        taximeterSnapshot.getTotalDurationInCity());

        final CostByDistanceOrTime costByDistanceOrTimeOutCity =
                calculator.getCostByDistanceOrTimeOutCity(taximeterSnapshot.getTotalDistanceOutCity(),
                        taximeterSnapshot.getTotalDurationOutCity());

        final CurrentCost currentCost = buildCurrentCost(taximeterSnapshot, costByDistanceOrTimeInCity,
                costByDistanceOrTimeOutCity);

        if (config.isDriverCustomCostPresent()) {
            currentCost.setCustomCost(config.getDriverCustomCost());
        }

        // The log entry receives the finished CurrentCost, including any custom cost, and is
        // appended to the config's list; this builder never clears it.
        if (config.isChangeLogsAvailable()) {
            config.getWritableChangeLogs().add(
                    TaximeterChangeLogBuilder.buildChangeLogCurrentResultLogEntry(taximeterSnapshot.getTotalDistanceInCity(),
                            taximeterSnapshot.getTotalDistanceOutCity(),
                            taximeterSnapshot.getTotalDurationInCity(),
                            taximeterSnapshot.getTotalDurationOutCity(),
                            costByDistanceOrTimeInCity,
                            costByDistanceOrTimeOutCity,
                            taximeterSnapshot.isFreeWaitingTimeAvailable(),
                            taximeterSnapshot.getWaitingClientTime(),
                            taximeterSnapshot.getIdleTime(),
                            currentCost));
        }

        return currentCost;
    }

    private CurrentCost buildCurrentCost(@NonNull TaximeterSnapshot taximeterSnapshot,
                                         @NonNull CostByDistanceOrTime costByDistanceOrTimeInCity,
                                         @NonNull CostByDistanceOrTime costByDistanceOrTimeOutCity) {
        final DefaultCurrentCost currentCost = new DefaultCurrentCost();

        CurrentCostCalculatorUtils.setInAndOutCityCosts(
                taximeterSnapshot.getTotalDistanceInCity(),
                taximeterSnapshot.getTotalDistanceOutCity(),
                taximeterSnapshot.getTotalDurationInCity(),
                taximeterSnapshot.getTotalDurationOutCity(),
                costByDistanceOrTimeInCity,
                costByDistanceOrTimeOutCity,
                staticCostDataProvider,
                currentCost);

        //настройки расчета трипа к клиенту
        CurrentCostCalculatorUtils.setToClientTripCharacteristics(taximeterSnapshot, currentCost);

        currentCost.setFreeWaitingTimeAvailable(taximeterSnapshot.isFreeWaitingTimeAvailable());

        // Skipped when both times are zero, so such a cost carries no waiting or idle values at
        // all.
        if (taximeterSnapshot.getWaitingClientTime() > 0 || taximeterSnapshot.getIdleTime() > 0) {
            setWaitingPriceChanges(taximeterSnapshot.getWaitingClientTime(), taximeterSnapshot.getIdleTime(),
                    currentCost);
        }

        // Rate and service adjustments must follow setInAndOutCityCosts because both read
        // getTotalInAndOutCityCost, and setTotalPriceChangeCost comes after both.
        setRatePriceChange(currentCost);

        if (options.isServicesPresent()) {
            setAdditionalServicePriceChanges(options, currentCost);
        }

        CurrentCostCalculatorUtils.setTotalPriceChangeCost(currentCost);

        // Elapsed wall-clock seconds since the configured start, narrowed to int; the clock is
        // read on every call, so two calls with the same snapshot can report different durations.
        final int totalDurationInSeconds = (int) (DateTimeUtils.nowInSeconds() - config.getStartedUnixTime());

        CurrentCostCalculatorUtils.setTotalDistanceAndDurations(currentCost, totalDurationInSeconds);
        CurrentCostCalculatorUtils.setTotalCost(currentCost);
        setRoundingToPayCost(currentCost);

        return currentCost;
    }

    /**
     * Records the waiting time whenever called but charges only the seconds beyond the rate's free
     * waiting time, at the waiting price divided by 60 per second. With a price of 6, 180 free
     * seconds and 300 seconds waited, 0.1 times 120 gives 12.00; at or below 180 seconds the
     * waiting cost stays unset.
     */
    private void setWaitingPriceChanges(@IntRange(from = 0) int waitingClientTime,
                                        @IntRange(from = 0) int idleTime,
                                        @NonNull DefaultCurrentCost currentCost) {
        currentCost.setWaitingClientTimeValue(waitingClientTime);

        final int freeWaitingTimeInSeconds = staticCostDataProvider.getFreeWaitingTimeInSeconds();

        if (waitingClientTime > freeWaitingTimeInSeconds) {
            final double waitingTimeCost = rate.getWaitingPrice().doubleValue() / 60.0;
            final double waitingCost = waitingTimeCost * (waitingClientTime - freeWaitingTimeInSeconds);

            currentCost.setWaitingClientTimeCost(
                    BigDecimal.valueOf(waitingCost).setScale(2, RoundingMode.HALF_UP));
        }

        // Idle time has no free allowance: every idle second is charged at the same per-second
        // rate, so 90 idle seconds at a price of 6 give 9.00.
        if (idleTime > 0) {
            currentCost.setIdleTimeValue(idleTime);

            final double waitingTimeCost = rate.getWaitingPrice().doubleValue() / 60.0;
            final double idleCost = waitingTimeCost * idleTime;

            currentCost.setIdleTimeCost(BigDecimal.valueOf(idleCost).setScale(2, RoundingMode.HALF_UP));
        }
    }
}
