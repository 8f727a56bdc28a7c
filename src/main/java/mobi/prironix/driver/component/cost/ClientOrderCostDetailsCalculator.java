/*
 * Builds a quoted cost breakdown for an order from its options and from the locally stored rate,
 * services, work state and settings. Distance cost per region is priced first and becomes the
 * shared base for the rate surcharges and the per-service price changes. The optional extra is
 * then applied to that sum. The result is clamped up to the rate minimum and rounded. Each private
 * helper writes its part into the one CostDetails and returns its subtotal for
 * calculateCostDetails to add.
 */
package mobi.prironix.driver.component.cost;

import android.support.annotation.NonNull;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mobi.prironix.common.model.logic.TravelService;
import mobi.prironix.common.model.order.CostDetailRegion;
import mobi.prironix.common.model.order.CostDetails;
import mobi.prironix.common.model.order.OrderOptions;
import mobi.prironix.common.model.order.PriceChange;
import mobi.prironix.common.model.order.PriceChangeCost;
import mobi.prironix.common.model.order.RatePriceChange;
import mobi.prironix.common.model.order.RatePriceChangeType;
import mobi.prironix.common.model.order.ServiceItem;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.driver.model.rest.common.Rate;
import mobi.prironix.driver.storage.RateLocalStore;
import mobi.prironix.driver.storage.ServicesLocalStore;
import mobi.prironix.driver.storage.WorkLocalStore;
import mobi.prironix.driver.storage.WorkSettingsLocalStore;

public class ClientOrderCostDetailsCalculator {

    /**
     * Stores are fetched once per instance; each calculation reads what they hold at call time.
     */
    private final RateLocalStore rateLocalStore = LocalStoreFactory.getLocalStore(RateLocalStore.class);
    private final ServicesLocalStore servicesLocalStore = LocalStoreFactory.getLocalStore(ServicesLocalStore.class);
    private final WorkLocalStore workLocalStore = LocalStoreFactory.getLocalStore(WorkLocalStore.class);
    private final WorkSettingsLocalStore workSettingsLocalStore = LocalStoreFactory.getLocalStore(WorkSettingsLocalStore.class);

    @NonNull
    public CostDetails calculateCostDetails(@NonNull final OrderOptions orderOptions) {
        final Rate rate = rateLocalStore.getRate();
        final CostDetails costDetails = new CostDetails();

        costDetails.setMinCost(rate.getMinCost());
        costDetails.setKmMinCost(rate.isKmInMinCostPresent() ? rate.getKmInMinCost() : BigDecimal.ZERO);
        // Free waiting time is copied only when the rate includes minutes in its minimum cost,
        // otherwise it is recorded as 0.
        costDetails.setFreeWait(rate.isMinInMinCostPresent() ? rate.getFreeWaitingTimeInSeconds(): 0);

        // Must run first, because the rate and service changes are all computed on this
        // distance-only base, not on each other, so they never compound.
        final BigDecimal inAndOutCityCostRegionsCost = calculateInAndOutCityCostRegionsAndReturnTotalCost(costDetails, rate, orderOptions);
        final BigDecimal rateChangesCost = setRatePriceChangeAndReturnTotalPriceChangeCost(costDetails, rate, inAndOutCityCostRegionsCost, orderOptions);
        final BigDecimal otherTariffsChangesCost = orderOptions.isServicesPresent() ?
                setAdditionalServicePriceChangesAndReturnTotalCost(costDetails, inAndOutCityCostRegionsCost, orderOptions)
                : BigDecimal.ZERO;

        // Example: regions 240.00, rate changes 24.00 and services 12.00 give 276.00 before the
        // extra.
        BigDecimal totalCostWithAllTariffsPriceChanges = inAndOutCityCostRegionsCost.add(rateChangesCost).add(otherTariffsChangesCost);

        if (orderOptions.isExtraPresent()) {
            final PriceChange priceChange = orderOptions.getExtra();
            final PriceChangeCost finalPriceChangeCost = new PriceChangeCost(priceChange);

            // The extra is computed on the sum that already includes the surcharges, e.g. on
            // 276.00 rather than the 240.00 base.
            finalPriceChangeCost.setCost(priceChange.calculatePriceChange(totalCostWithAllTariffsPriceChanges));

            costDetails.setFinalPriceChangeCost(finalPriceChangeCost);

            totalCostWithAllTariffsPriceChanges = totalCostWithAllTariffsPriceChanges.add(finalPriceChangeCost.getCost());
        }

        // the total never drops below the rate's minimum cost; the extra price change is discarded then
        if (totalCostWithAllTariffsPriceChanges.compareTo(rate.getMinCost()) < 0) {
            totalCostWithAllTariffsPriceChanges = rate.getMinCost();

            costDetails.setFinalPriceChangeCost(null);
        }

        // The configured to-pay rounding runs first, then the scale is forced to two decimals
        // half-up.
        costDetails.setTotalCost(workSettingsLocalStore.getToPayCostRounding()
                .round(totalCostWithAllTariffsPriceChanges)
                .setScale(2, RoundingMode.HALF_UP)
        );

        // The custom price is stored beside the computed total. It neither replaces the total nor
        // takes part in the minimum clamp.
        if (orderOptions.isCustomPricePresent()) {
            costDetails.setCustomCost(orderOptions.getCustomPrice());
        }

        return costDetails;
    }

    /**
     * A region missing from the options adds nothing and leaves its slot in the details unset.
     * With neither region present the base is zero.
     */
    @NonNull
    private BigDecimal calculateInAndOutCityCostRegionsAndReturnTotalCost(final CostDetails costDetails,
                                                                          final Rate rate,
                                                                          final OrderOptions orderOptions) {
        BigDecimal totalCost = BigDecimal.ZERO;

        if (orderOptions.isInCityDistancePresent()) {
            final CostDetailRegion inCityRegion = new CostDetailRegion()
                    .setDistance(orderOptions.getInCityDistance());

            final BigDecimal kmInMinCost = rate.isKmInMinCostPresent() ? rate.getKmInMinCost() : BigDecimal.ZERO;
            // Kilometres beyond those included in the minimum are charged on top of the minimum.
            // Example: 10 km, 3 included, 20 per km and a minimum of 100 give (10 - 3) * 20 + 100
            // = 240.00.
            final BigDecimal inCityAdditionalDistanceCost = orderOptions.getInCityDistance().subtract(kmInMinCost);

            if (inCityAdditionalDistanceCost.compareTo(BigDecimal.ZERO) > 0) {
                inCityRegion.setCost(inCityAdditionalDistanceCost.multiply(rate.getPricePerKmInCity()).add(rate.getMinCost()).setScale(2, RoundingMode.HALF_UP));
            } else {
                // At or below the included kilometres, a zero distance among them, the region
                // costs exactly the minimum.
                inCityRegion.setCost(rate.getMinCost());
            }

            costDetails.setInCity(inCityRegion);

            totalCost = totalCost.add(inCityRegion.getCost());
        }

        if (orderOptions.isOutCityDistancePresent()) {
            // Out-of-city distance has no minimum or included kilometres, e.g. 5 km at 30 per km
            // gives 150.00.
            final CostDetailRegion outCityRegion = new CostDetailRegion()
                    .setDistance(orderOptions.getOutCityDistance())
                    .setCost(
                            orderOptions.getOutCityDistance()
                            .multiply(rate.getPricePerKmOutCity())
                            .setScale(2, RoundingMode.HALF_UP)
                    );

            costDetails.setOutCity(outCityRegion);

            totalCost = totalCost.add(outCityRegion.getCost());
        }

        return totalCost;
    }

    /**
     * Collects up to four surcharges, all on the same base, in a fixed order: time of day and
     * weekday, bad weather, celebration, then the universal category. Each flag-driven change also
     * needs a matching change configured on the rate.
     */
    @NonNull
    private BigDecimal setRatePriceChangeAndReturnTotalPriceChangeCost(final CostDetails costDetails,
                                                                       final Rate rate,
                                                                       final BigDecimal baseCost,
                                                                       final OrderOptions orderOptions) {
        // Hour and weekday come from the device clock at calculation time, so the same order can
        // quote differently later.
        final Calendar calendar = Calendar.getInstance();
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int day = calendar.get(Calendar.DAY_OF_WEEK);
        BigDecimal totalRatePriceChangeCost = BigDecimal.ZERO;
        final List<RatePriceChange> ratePriceChanges = new ArrayList<>(4);
        final RatePriceChange timeRatePriceChange = rate.getRatePriceChange(baseCost, hour, day);

        if (timeRatePriceChange != null) {
            ratePriceChanges.add(timeRatePriceChange);
            totalRatePriceChangeCost = totalRatePriceChangeCost.add(timeRatePriceChange.getCost());
        }

        if (workLocalStore.isBadWeather() && rate.isBadWeatherPriceChangePresent()) {
            final BigDecimal badWeatherPriceChangeCost = rate.getBadWeatherPriceChange().calculatePriceChange(baseCost);

            ratePriceChanges.add(new RatePriceChange(
                    RatePriceChangeType.bad_weather,
                    rate.getBadWeatherPriceChange(),
                    badWeatherPriceChangeCost
            ));
            totalRatePriceChangeCost = totalRatePriceChangeCost.add(badWeatherPriceChangeCost);
        }

        if (workLocalStore.isCelebration() && rate.isCelebrationPriceChangePresent()) {
            final BigDecimal celebrationCost = rate.getCelebrationPriceChange().calculatePriceChange(baseCost);

            ratePriceChanges.add(new RatePriceChange(
                    RatePriceChangeType.celebration,
                    rate.getCelebrationPriceChange(),
                    celebrationCost
            ));
            totalRatePriceChangeCost = totalRatePriceChangeCost.add(celebrationCost);
        }

        if (orderOptions.isUniversal() && rate.isUniversalCategoryPriceChangePresent()) {
            final BigDecimal universalPriceChange = rate.getUniversalCategoryPriceChange().calculatePriceChange(baseCost);

            ratePriceChanges.add(new RatePriceChange(
                    RatePriceChangeType.universal,
                    rate.getUniversalCategoryPriceChange(),
                    universalPriceChange
            ));
            totalRatePriceChangeCost = totalRatePriceChangeCost.add(universalPriceChange);
        }

        // The list is attached only when something applied, yet zero is still returned when
        // nothing did.
        if (!ratePriceChanges.isEmpty()) {
            costDetails.setRatePriceChanges(ratePriceChanges);
        }

        // Only the sum is rescaled; the costs kept in the individual entries are left as computed.
        totalRatePriceChangeCost = totalRatePriceChangeCost.setScale(2, RoundingMode.HALF_UP);

        return totalRatePriceChangeCost;
    }

    /**
     * Ordered services missing from the stored payment services, or without a price change, are
     * skipped. The map is set on the details even when empty, and it keeps the order of the
     * options' service list.
     */
    @NonNull
    private BigDecimal setAdditionalServicePriceChangesAndReturnTotalCost(final CostDetails costDetails,
                                                                          final BigDecimal baseCost,
                                                                          final OrderOptions orderOptions) {
        final Map<TravelService, ServiceItem> serviceMap = servicesLocalStore.getPaymentServicesMap();
        final Map<ServiceItem, BigDecimal> servicePriceChanges = new LinkedHashMap<>();
        BigDecimal totalServicePriceChange = BigDecimal.ZERO;

        for (final TravelService service : orderOptions.getServices()) {
            final ServiceItem serviceItem = serviceMap.get(service);

            if (serviceItem != null && serviceItem.isPriceChangePresent()) {
                final BigDecimal priceChangeCost = serviceItem.getPriceChange().calculatePriceChange(baseCost);

                servicePriceChanges.put(serviceItem, priceChangeCost);

                // The running sum is rounded after every addition, not once at the end.
                totalServicePriceChange = totalServicePriceChange
                        .add(priceChangeCost)
                        .setScale(2, RoundingMode.HALF_UP);
            }
        }

        costDetails.setServicePriceChangeCost(servicePriceChanges);

        return totalServicePriceChange;
    }
}
