/*
 * Static helpers that fill a DefaultCurrentCost from taximeter data in stages. Distances,
 * durations and the region costs are written first. Then setTotalPriceChangeCost sums the
 * price-change parts already on the object, and setTotalCost adds that sum and any final price
 * change to the region cost. Each later helper reads values the earlier ones set, so calling them
 * out of this order gives totals that miss components.
 */
package mobi.prironix.driver.component.cost;

import android.support.annotation.NonNull;

import java.math.BigDecimal;
import java.math.RoundingMode;

import mobi.prironix.driver.component.taximeter.TaximeterSnapshot;
import mobi.prironix.driver.model.local.order.CostByDistanceOrTime;
import mobi.prironix.driver.model.local.order.DefaultCurrentCost;

public class CurrentCostCalculatorUtils {

    /**
     * A null snapshot distance leaves the current value untouched, while the three durations are
     * always overwritten.
     */
    public static void setToClientTripCharacteristics(@NonNull final TaximeterSnapshot taximeterSnapshot,
                                               @NonNull final DefaultCurrentCost currentCost) {
        final BigDecimal inCityTripToClientDistance = taximeterSnapshot.getInCityTripToClientDistance();

        if (inCityTripToClientDistance != null) {
            currentCost.setTotalInCityTripToClientDistance(inCityTripToClientDistance);
        }

        final BigDecimal outCityTripToClientDistance = taximeterSnapshot.getOutCityTripToClientDistance();

        if (outCityTripToClientDistance != null) {
            currentCost.setTotalOutCityTripToClientDistance(outCityTripToClientDistance);
        }

        currentCost
                .setDecisionDurationBeforeLeftToClient(taximeterSnapshot.getTotalDecisionBeforeLeftToClientTime())
                .setToClientTripInCityDuration(taximeterSnapshot.getTotalTripToClientInCityTime())
                .setToClientTripOutCityDuration(taximeterSnapshot.getTotalTripToClientOutCityTime());
    }

    /**
     * Out-of-city presence is decided by whether the out-city cost has a price. Without one, the
     * out-city fields keep their prior values and the in-city price alone becomes the combined
     * cost.
     */
    public static void setInAndOutCityCosts(@NonNull final BigDecimal inCityDistance,
                                            @NonNull final BigDecimal outCityDistance,
                                            final int inCityDuration,
                                            final int outCityDuration,
                                            @NonNull final CostByDistanceOrTime inCityCost,
                                            @NonNull final CostByDistanceOrTime outCityCost,
                                            @NonNull final StaticCostDataProvider basicCostData,
                                            @NonNull final DefaultCurrentCost currentCost) {

        final boolean isOutCityRoutePresent = outCityCost.isPricePresent();

        currentCost
                .setMinCost(basicCostData.getMinCost())
                .setFreeWaitingTimeInSeconds(basicCostData.getFreeWaitingTimeInSeconds());

        if (basicCostData.isKmInMinCostPresent()) {
            currentCost.setKmInMinCost(basicCostData.getKmInMinCost());
        }

        if (basicCostData.isMinInMinCostPresent()) {
            currentCost.setMinInMinCostInSeconds(basicCostData.getMinInMinCostInSeconds());
        }

        currentCost
                .setTotalDistanceInCity(inCityDistance)
                .setTotalDurationInCity(inCityDuration)
                .setCostTypeInCity(inCityCost.getCostType())
                .setCostByDistanceOrTimeCostInCity(inCityCost.getPrice());

        // Starts the combined cost at the in-city price; the branch below replaces it when an
        // out-city route exists. Example: 120.50 plus 45.255 gives 165.755, stored as 165.76.
        currentCost
                .setTotalInAndOutCityCost(inCityCost.getPrice())
                .setOutCityRoutePresent(isOutCityRoutePresent);

        if (isOutCityRoutePresent) {
            currentCost.
                    setCostTypeOutCity(outCityCost.getCostType())
                    .setTotalDistanceOutCity(outCityDistance)
                    .setTotalDurationOutCity(outCityDuration)
                    .setCostByDistanceOrTimeCostOutCity(outCityCost.getPrice())
                    .setTotalInAndOutCityCost(
                            inCityCost.getPrice()
                                    .add(outCityCost.getPrice())
                                    .setScale(2, RoundingMode.HALF_UP)
                    );
        }
    }

    /**
     * Adds the waiting, idle, rate and service change totals that are present. The total is
     * written only when strictly positive, so a zero or negative sum leaves any earlier value
     * untouched. For example, waiting 10.00 plus rate -15.00 sets nothing.
     */
    public static void setTotalPriceChangeCost(@NonNull final DefaultCurrentCost currentCost) {
        BigDecimal totalPriceChange = BigDecimal.ZERO;

        if (currentCost.isWaitingClientTimeCostPresent()) {
            totalPriceChange = totalPriceChange.add(currentCost.getWaitingClientTimeCost());
        }

        if (currentCost.isTotalWaitingDuringTripTimeCostPresent()) {
            totalPriceChange = totalPriceChange.add(currentCost.getIdleTimeCost());
        }

        if (currentCost.isRatePriceChangesPresent()) {
            totalPriceChange = totalPriceChange.add(currentCost.getTotalRatePriceChangeCost());
        }

        if (currentCost.isServicePriceChangesPresent()) {
            totalPriceChange = totalPriceChange.add(currentCost.getTotalServicePriceChangeCost());
        }

        if (!BigDecimal.ZERO.equals(totalPriceChange) && totalPriceChange.compareTo(BigDecimal.ZERO) > 0) {
            currentCost.setTotalPriceChangeCost(totalPriceChange.setScale(2, RoundingMode.HALF_UP));
        }
    }

    /**
     * Needs setInAndOutCityCosts and setTotalPriceChangeCost to have run. Example: 165.76 plus
     * 20.00 gives 185.76, then a final change of 5.00 gives 190.76, added without rescaling.
     */
    public static void setTotalCost(@NonNull final DefaultCurrentCost currentCost) {
        BigDecimal totalResultWithPriceChanges = currentCost.isTotalPriceChangeCostPresent() ?
                currentCost.getTotalInAndOutCityCost().add(currentCost.getTotalPriceChangeCost()).setScale(2, RoundingMode.HALF_UP)
                : currentCost.getTotalInAndOutCityCost();

        if (currentCost.isFinalPriceChangePresent()) {
            totalResultWithPriceChanges = totalResultWithPriceChanges.add(currentCost.getFinalPriceChangeCost().getCost());
        }

        currentCost.setTotalCost(totalResultWithPriceChanges);
    }

    /**
     * Needs setInAndOutCityCosts and setToClientTripCharacteristics to have run, since it adds
     * only the distances marked present. The duration is taken as given, not summed from the
     * per-region durations.
     */
    public static void setTotalDistanceAndDurations(@NonNull final DefaultCurrentCost currentCost,
                                                    final int totalTripDuration) {
        BigDecimal totalDistance = currentCost.getTotalDistanceInCity();

        if (currentCost.isOutCityRoutePresent()) {
            totalDistance = totalDistance.add(currentCost.getTotalDistanceOutCity());
        }

        if (currentCost.isTotalInCityTripToClientDistancePresent()) {
            totalDistance = totalDistance.add(currentCost.getTotalInCityTripToClientDistance());
        }

        if (currentCost.isTotalOutCityTripToClientDistancePresent()) {
            totalDistance = totalDistance.add(currentCost.getTotalOutCityTripToClientDistance());
        }

        currentCost.setTotalDistance(totalDistance);
        currentCost.setTotalDuration(totalTripDuration);
    }

}
