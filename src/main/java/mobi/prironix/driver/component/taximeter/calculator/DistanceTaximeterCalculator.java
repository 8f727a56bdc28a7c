/*
 * Prices a trip by kilometres travelled, using per-kilometre rates and a minimum cost read once
 * from a Rate at construction. The in-city price is the minimum cost plus a charge for the
 * kilometres beyond those it includes. The out-of-city price is a plain per-kilometre charge with
 * no minimum. Both are rounded to two decimals, half up.
 */
package mobi.prironix.driver.component.taximeter.calculator;

import android.support.annotation.NonNull;

import java.math.BigDecimal;
import java.math.RoundingMode;

import mobi.prironix.common.model.order.CostType;
import mobi.prironix.driver.component.taximeter.TaximeterCalculator;
import mobi.prironix.driver.model.local.order.CostByDistanceOrTime;
import mobi.prironix.driver.model.rest.common.Rate;

public class DistanceTaximeterCalculator implements TaximeterCalculator {
    private final CostByDistanceOrTime minCostInCityInstance;

    private final BigDecimal kmInMinCost;
    private final BigDecimal pricePerKmInCity;
    private final BigDecimal pricePerKmOutCity;


    public DistanceTaximeterCalculator(@NonNull Rate rate) {
        // A rate without included kilometres uses zero, so any positive distance is charged on top
        // of the minimum cost.
        kmInMinCost = rate.isKmInMinCostPresent() ? rate.getKmInMinCost() : BigDecimal.ZERO;
        pricePerKmInCity = rate.getPricePerKmInCity();
        pricePerKmOutCity = rate.getPricePerKmOutCity();
        minCostInCityInstance = new CostByDistanceOrTime(rate.getMinCost(), CostType.distance);
    }


    @Override
    @NonNull
    public CostByDistanceOrTime getCostByDistanceOrTimeInCity(@NonNull BigDecimal distance, int durationInSeconds) {
        // Trips within the included kilometres, the limit itself included, return the one shared
        // minimum-cost instance.
        if(distance.compareTo(kmInMinCost) <= 0) {
            return minCostInCityInstance;
        }

        distance = distance.subtract(kmInMinCost);
        // For example, 3 included km, 10 per km, a minimum of 100 and a distance of 5.5 give (5.5
        // - 3) * 10 + 100 = 125.00.
        BigDecimal result = distance.multiply(pricePerKmInCity)
                .add(minCostInCityInstance.getPrice())
                .setScale(2, RoundingMode.HALF_UP);
        return new CostByDistanceOrTime(result, CostType.distance);
    }

    @Override
    @NonNull
    public CostByDistanceOrTime getCostByDistanceOrTimeOutCity(@NonNull BigDecimal distance, int durationInSeconds) {
        // A zero or negative distance returns the shared null-cost instance.
        if(distance.compareTo(BigDecimal.ZERO) > 0) {
            BigDecimal result = distance.multiply(pricePerKmOutCity)
                    .setScale(2, RoundingMode.HALF_UP);
            return new CostByDistanceOrTime(result, CostType.distance);
        }
        return CostByDistanceOrTime.NULL_COST_INSTANCE;
    }
}
