/*
 * Prices a trip by elapsed seconds, converting per-minute rates read from a Rate into per-second
 * charges. In city, the seconds covered by the minimum cost are subtracted and the rest is charged
 * on top of that minimum. Out of city, every second is charged and there is no minimum. Prices are
 * computed as doubles and then rounded to two decimals, half up.
 */
package mobi.prironix.driver.component.taximeter.calculator;

import android.support.annotation.NonNull;

import java.math.BigDecimal;
import java.math.RoundingMode;

import mobi.prironix.common.model.order.CostType;
import mobi.prironix.driver.component.taximeter.TaximeterCalculator;
import mobi.prironix.driver.model.local.order.CostByDistanceOrTime;
import mobi.prironix.driver.model.rest.common.Rate;

public class DurationTaximeterCalculator implements TaximeterCalculator {

    private final CostByDistanceOrTime minCostInCityInstance;

    private final int secondsInMinCost;
    private final double pricePerMinInCity;
    private final double pricePerMinOutCity;

    public DurationTaximeterCalculator(@NonNull Rate rate) {
        // Without included minutes nothing is subtracted, so any positive duration is charged
        // above the minimum.
        secondsInMinCost = rate.isMinInMinCostPresent() ? rate.getMinInMinCostInSeconds() : 0;
        pricePerMinInCity = rate.getPricePerMinInCity().doubleValue();
        pricePerMinOutCity = rate.getPricePerMinOutCity().doubleValue();
        minCostInCityInstance = new CostByDistanceOrTime(rate.getMinCost(), CostType.duration);
    }

    @Override
    @NonNull
    public CostByDistanceOrTime getCostByDistanceOrTimeInCity(@NonNull BigDecimal distance,
                                                              int durationInSeconds) {
        // Subtracting first lets the single check below cover both short trips and the included
        // time. For example, 300 included seconds, 12 per minute and 600 seconds give 12 * 300 /
        // 60 = 60, which is added to the minimum cost.
        durationInSeconds -= secondsInMinCost;
        if(durationInSeconds <= 0) {
            return minCostInCityInstance;
        }

        double result = pricePerMinInCity * durationInSeconds / 60;
        return new CostByDistanceOrTime(
                BigDecimal.valueOf(result).add(minCostInCityInstance.getPrice()).setScale(2, RoundingMode.HALF_UP),
                CostType.duration);
    }

    @Override
    @NonNull
    public CostByDistanceOrTime getCostByDistanceOrTimeOutCity(@NonNull BigDecimal distance,
                                                               int durationInSeconds) {
        // Only a duration of exactly zero seconds returns the shared null-cost instance.
        if(durationInSeconds == 0) {
            return CostByDistanceOrTime.NULL_COST_INSTANCE;
        }
        double result = pricePerMinOutCity * durationInSeconds / 60;
        return new CostByDistanceOrTime(
                BigDecimal.valueOf(result).setScale(2, RoundingMode.HALF_UP),
                CostType.duration);
    }
}
