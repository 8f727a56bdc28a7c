/*
 * Holds the steps shared by the taximeter cost builders: adjustments from the rate, from global
 * bad-weather and celebration flags and from per-service price changes, each computed on a
 * DefaultCurrentCost whose in-city and out-of-city cost is already filled, plus rounding of the
 * amount to pay. The constructor captures the rate, the options and the hour and weekday of the
 * start time, which stay fixed for the builder's life. Subclasses call the adjustment setters
 * after the base costs are set and setRoundingToPayCost after the total cost is set.
 */
package mobi.prironix.driver.component.taximeter.builder;

import android.support.annotation.NonNull;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mobi.prironix.common.model.order.RatePriceChange;
import mobi.prironix.common.model.order.RatePriceChangeType;
import mobi.prironix.common.model.order.ServiceItem;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.driver.component.cost.StaticCostDataProvider;
import mobi.prironix.driver.model.local.order.DefaultCurrentCost;
import mobi.prironix.driver.model.local.order.TaximeterOptions;
import mobi.prironix.driver.model.rest.common.Rate;
import mobi.prironix.driver.storage.WorkLocalStore;
import mobi.prironix.driver.storage.WorkSettingsLocalStore;

abstract class AbstractTaximeterCostBuilder {

    /**
     * Read on every setRatePriceChange call, so a change to the bad-weather or celebration flag
     * shows up in the next computed cost without rebuilding the builder.
     */
    private final WorkLocalStore workLocalStore = LocalStoreFactory.getLocalStore(WorkLocalStore.class);

    final Rate rate;
    final TaximeterOptions options;
    final StaticCostDataProvider staticCostDataProvider;

    private final WorkSettingsLocalStore workSettingsLocalStore = LocalStoreFactory.getLocalStore(WorkSettingsLocalStore.class);

    /**
     * Hour and weekday of the start time, the lookup keys for the rate's own price change; being
     * final, they do not move as the trip crosses an hour or midnight.
     */
    private final int hourOfStartedTime;
    private final int dayOfWeekOfStartedTime;

    AbstractTaximeterCostBuilder(@NonNull Rate rate,
                                 @NonNull TaximeterOptions options,
                                 long startedUnixTime) {
        this.rate = rate;
        this.options = options;
        this.staticCostDataProvider = new StaticCostDataProviderImpl(rate);

        final Calendar calendar = Calendar.getInstance();
        // Multiplying by 1000 turns seconds into the milliseconds Calendar expects;
        // Calendar.getInstance uses the default time zone, which decides the hour and weekday.
        calendar.setTimeInMillis(startedUnixTime * 1000L);
        this.hourOfStartedTime = calendar.get(Calendar.HOUR_OF_DAY);
        this.dayOfWeekOfStartedTime = calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Collects up to four adjustments in a fixed order: the rate's own change picked by cost,
     * start hour and weekday, then bad weather, celebration and universal category. Each is
     * computed from the same getTotalInAndOutCityCost base, so they add rather than compound; the
     * sum is rounded to two places only once, at the end.
     */
    void setRatePriceChange(@NonNull DefaultCurrentCost currentCost) {
        BigDecimal totalRatePriceChangeCost = BigDecimal.ZERO;
        List<RatePriceChange> ratePriceChanges = new ArrayList<>(4);
        final RatePriceChange currentRatePriceChange = rate.getRatePriceChange(currentCost.getTotalInAndOutCityCost(),
                hourOfStartedTime, dayOfWeekOfStartedTime);

        if (currentRatePriceChange != null) {
            ratePriceChanges.add(currentRatePriceChange);
            totalRatePriceChangeCost = totalRatePriceChangeCost.add(currentRatePriceChange.getCost());
        }

        if (workLocalStore.isBadWeather() && rate.isBadWeatherPriceChangePresent()) {
            final BigDecimal badWeatherPriceChangeCost = rate.getBadWeatherPriceChange()
                    .calculatePriceChange(currentCost.getTotalInAndOutCityCost());

            ratePriceChanges.add(new RatePriceChange(RatePriceChangeType.bad_weather, rate.getBadWeatherPriceChange(),
                    badWeatherPriceChangeCost));
            totalRatePriceChangeCost = totalRatePriceChangeCost.add(badWeatherPriceChangeCost);
        }

        if (workLocalStore.isCelebration() && rate.isCelebrationPriceChangePresent()) {
            final BigDecimal celebrationCost = rate.getCelebrationPriceChange()
                    .calculatePriceChange(currentCost.getTotalInAndOutCityCost());

            ratePriceChanges.add(new RatePriceChange(RatePriceChangeType.celebration,
                    rate.getCelebrationPriceChange(), celebrationCost));
            totalRatePriceChangeCost = totalRatePriceChangeCost.add(celebrationCost);
        }

        if (options.isUniversal() && rate.isUniversalCategoryPriceChangePresent()) {
            final BigDecimal universalCategoryPriceChangeCost = rate.getUniversalCategoryPriceChange()
                    .calculatePriceChange(currentCost.getTotalInAndOutCityCost());

            ratePriceChanges.add(new RatePriceChange(RatePriceChangeType.universal,
                    rate.getUniversalCategoryPriceChange(), universalCategoryPriceChangeCost));
            totalRatePriceChangeCost = totalRatePriceChangeCost.add(universalCategoryPriceChangeCost);
        }

        // With no applicable adjustment, neither the list nor the total is written, leaving
        // whatever DefaultCurrentCost starts with.
        if (!ratePriceChanges.isEmpty()) {
            currentCost.setRatePriceChanges(ratePriceChanges);
            currentCost.setTotalRatePriceChangeCost(totalRatePriceChangeCost.setScale(2, RoundingMode.HALF_UP));
        }
    }

    /**
     * Adds each service's price change in the order getServices yields them, and the LinkedHashMap
     * keeps that order; services without a price change are skipped. Unlike setRatePriceChange,
     * the map and total are always written, as an empty map and zero when no service qualifies.
     */
    void setAdditionalServicePriceChanges(@NonNull TaximeterOptions taximeterOptions,
                                          @NonNull DefaultCurrentCost currentCost) {
        final Map<ServiceItem, BigDecimal> servicePriceChangeCost = new LinkedHashMap<>();
        BigDecimal totalServicePriceChangeCost = BigDecimal.ZERO;

        for (ServiceItem serviceItem : taximeterOptions.getServices()) {
            if (serviceItem.isPriceChangePresent()) {
                final BigDecimal serviceItemPriceChangeCost = serviceItem.getPriceChange()
                        .calculatePriceChange(currentCost.getTotalInAndOutCityCost());

                servicePriceChangeCost.put(serviceItem, serviceItemPriceChangeCost);
                // The running total is rounded after every addition, which can differ from
                // rounding once: changes of 1.005 and 1.005 give 1.01 then 2.02, while a single
                // rounding of 2.010 gives 2.01.
                totalServicePriceChangeCost = totalServicePriceChangeCost.add(serviceItemPriceChangeCost)
                        .setScale(2, RoundingMode.HALF_UP);
            }
        }

        currentCost.setServicePriceChangeCost(servicePriceChangeCost);
        currentCost.setTotalServicePriceChangeCost(totalServicePriceChangeCost);
    }

    /**
     * Reads getTotalCost, so it must run after CurrentCostCalculatorUtils.setTotalCost; the
     * rounding rule is fetched from the work settings store on each call.
     */
    void setRoundingToPayCost(@NonNull DefaultCurrentCost currentCost) {
        currentCost.setToPayRoundingCost(workSettingsLocalStore.getToPayCostRounding()
                .round(currentCost.getTotalCost())
                .setScale(2, RoundingMode.HALF_UP));
    }

    /**
     * Exposes the rate's minimum-cost figures to the cost utilities; the free waiting time is
     * copied once at construction, while every other value is read from the rate on each call.
     */
    private static final class StaticCostDataProviderImpl implements StaticCostDataProvider {

        private final Rate rate;
        private final int freeWaitingTime;

        private StaticCostDataProviderImpl(@NonNull Rate rate) {
            this.rate = rate;
            this.freeWaitingTime = rate.getFreeWaitingTimeInSeconds();
        }

        @NonNull
        @Override
        public BigDecimal getMinCost() {
            return rate.getMinCost();
        }

        @Override
        public boolean isKmInMinCostPresent() {
            return rate.isKmInMinCostPresent();
        }

        @NonNull
        @Override
        public BigDecimal getKmInMinCost() {
            return rate.getKmInMinCost();
        }

        @Override
        public boolean isMinInMinCostPresent() {
            return rate.isMinInMinCostPresent();
        }

        @Override
        public int getMinInMinCostInSeconds() {
            return rate.getMinInMinCostInSeconds();
        }

        @Override
        public int getFreeWaitingTimeInSeconds() {
            return freeWaitingTime;
        }
    }
}
