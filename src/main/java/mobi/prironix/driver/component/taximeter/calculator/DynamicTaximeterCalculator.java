/*
 * Prices a trip both by distance and by duration from one Rate and keeps whichever cost compares
 * greater. It builds the two calculators once. For each in-city or out-of-city request, it passes
 * the same arguments to both and then chooses between their results. Ties go to the duration cost
 * in city and to the distance cost out of city.
 */
package mobi.prironix.driver.component.taximeter.calculator;

import android.support.annotation.NonNull;

import java.math.BigDecimal;

import mobi.prironix.common.model.order.CostType;
import mobi.prironix.driver.component.taximeter.TaximeterCalculator;
import mobi.prironix.driver.model.local.order.CostByDistanceOrTime;
import mobi.prironix.driver.model.rest.common.Rate;

public class DynamicTaximeterCalculator implements TaximeterCalculator {

    private final DistanceTaximeterCalculator distanceTaximeterCalculator;
    private final DurationTaximeterCalculator durationTaximeterCalculator;


    public DynamicTaximeterCalculator(@NonNull Rate rate) {
        distanceTaximeterCalculator = new DistanceTaximeterCalculator(rate);
        durationTaximeterCalculator = new DurationTaximeterCalculator(rate);
    }

    @Override
    @NonNull
    public CostByDistanceOrTime getCostByDistanceOrTimeInCity(@NonNull BigDecimal distance,
                                                              int durationInSeconds) {
        // Both in-city results already include the rate's minimum cost, so that minimum does not
        // favour either side of the comparison.
        CostByDistanceOrTime durationCost = durationTaximeterCalculator
                .getCostByDistanceOrTimeInCity(distance, durationInSeconds);
        CostByDistanceOrTime distanceCost = distanceTaximeterCalculator
                .getCostByDistanceOrTimeInCity(distance, durationInSeconds);
        return selectLargestPrice(durationCost, distanceCost, CostType.duration);
    }

    @Override
    @NonNull
    public CostByDistanceOrTime getCostByDistanceOrTimeOutCity(@NonNull BigDecimal distance,
                                                               int durationInSeconds) {
        // Out of city neither result includes a minimum, and either one may be the shared
        // null-cost instance when its own input is zero.
        CostByDistanceOrTime durationCost = durationTaximeterCalculator
                .getCostByDistanceOrTimeOutCity(distance, durationInSeconds);
        CostByDistanceOrTime distanceCost = distanceTaximeterCalculator
                .getCostByDistanceOrTimeOutCity(distance, durationInSeconds);
        return selectLargestPrice(durationCost, distanceCost, CostType.distance);
    }

    @NonNull
    private CostByDistanceOrTime selectLargestPrice(CostByDistanceOrTime durationCost,
                                                    CostByDistanceOrTime distanceCost,
                                                    CostType costTypePriority) {
        // The ordering comes from the cost objects' own compareTo. A positive result keeps the
        // duration cost and a negative one keeps the distance cost.
        int compareResult = durationCost.compareTo(distanceCost);
        // On a tie the caller's priority picks the result, and that decides which cost type the
        // caller receives.
        if(compareResult == 0) {
            return costTypePriority == CostType.distance ? distanceCost : durationCost;
        }

        return compareResult > 0 ? durationCost : distanceCost;
    }
}
