/*
 * Copies a server-side CostDetails into a new local DefaultCurrentCost through one static method.
 * Optional parts are copied only when their presence flag is set, otherwise the result keeps its
 * own defaults: km and minutes included in the minimum cost, the out-of-city route, rate, service,
 * total and final price changes, and a custom cost. Every duration total is set to zero and free
 * waiting is marked unavailable instead of being read from the input. A present custom cost
 * overrides both the total cost and the rounded to-pay amount.
 */
package mobi.prironix.driver.component.cost;

import android.support.annotation.NonNull;

import mobi.prironix.common.model.order.CostDetails;
import mobi.prironix.driver.model.local.order.DefaultCurrentCost;

public class CurrentCostConverter {

    @NonNull
    public static DefaultCurrentCost convertToCurrentCost(@NonNull CostDetails costDetails) {
        DefaultCurrentCost result = new DefaultCurrentCost();
        result.setCostTypeInCity(costDetails.getCostTypeInCity());
        result.setMinCost(costDetails.getMinCost());
        // Skipped when absent, so a tariff without included kilometres leaves the result's default
        // in place.
        if (costDetails.isKmInMinCostPresent()) {
            result.setKmInMinCost(costDetails.getKmInMinCost());
        }
        if (costDetails.isMinInMinCostPresent()) {
            result.setMinInMinCostInSeconds(costDetails.getMinInMinCostInSeconds());
        }
        result.setFreeWaitingTimeInSeconds(costDetails.getFreeWaitingTimeInSeconds());

        result.setTotalDistanceInCity(costDetails.getTotalDistanceInCity());
        result.setTotalDurationInCity(0);
        result.setCostByDistanceOrTimeCostInCity(costDetails.getCostByDistanceOrTimeCostInCity());

        // When there is no out-of-city route, none of the out-of-city fields are touched.
        if (costDetails.isOutCityRoutePresent()) {
            result.setCostByDistanceOrTimeCostOutCity(costDetails.getCostByDistanceOrTimeCostOutCity());
            result.setCostTypeOutCity(costDetails.getCostTypeOutCity());
            result.setTotalDistanceOutCity(costDetails.getTotalDistanceOutCity());
            result.setTotalDurationOutCity(0);
            result.setCostByDistanceOrTimeCostOutCity(costDetails.getCostByDistanceOrTimeCostOutCity());
        }
        result.setTotalInAndOutCityCost(costDetails.getTotalInAndOutCityCost());

        result.setTotalDuration(0);
        result.setTotalDistance(costDetails.getTotalDistance());
        result.setFreeWaitingTimeAvailable(false);

        if (costDetails.isRatePriceChangesPresent()) {
            result.setRatePriceChanges(costDetails.getRatePriceChanges());
            result.setTotalRatePriceChangeCost(costDetails.getTotalRatePriceChangeCost());
        }

        if (costDetails.isServicePriceChangesPresent()) {
            result.setServicePriceChangeCost(costDetails.getServicePriceChangeCost());
            result.setTotalServicePriceChangeCost(costDetails.getTotalServicePriceChangeCost());
        }

        if (costDetails.isTotalPriceChangeCostPresent()) {
            result.setTotalPriceChangeCost(costDetails.getTotalPriceChangeCost());
        }

        if (costDetails.isFinalPriceChangePresent()) {
            result.setFinalPriceChangeCost(costDetails.getFinalPriceChangeCost());
        }

        // These are set before the custom cost check so that the block below can overwrite them,
        // e.g. total 350 and to-pay 350 with custom cost 300 end as 300 and 300.
        result.setTotalCost(costDetails.getTotalCost());
        result.setToPayRoundingCost(costDetails.getToPayRoundingCost());

        if(costDetails.isCustomCostPresent()){
            result.setTotalCost(costDetails.getCustomCost());
            result.setToPayRoundingCost(costDetails.getCustomCost());

            result.setCustomCost(costDetails.getCustomCost());
        }

        return result;
    }
}
