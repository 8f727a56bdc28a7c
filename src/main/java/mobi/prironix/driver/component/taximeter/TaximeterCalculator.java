/*
 * Declares the calculator that turns accumulated distance and duration into a
 * CostByDistanceOrTime, with separate entry points for the in-city and out-of-city parts of a
 * trip.
 */
package mobi.prironix.driver.component.taximeter;

import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import java.math.BigDecimal;

import mobi.prironix.driver.model.local.order.CostByDistanceOrTime;

public interface TaximeterCalculator {

    /**
     * Both methods expect a non-negative distance and duration, per their range annotations.
     */
    @NonNull
    CostByDistanceOrTime getCostByDistanceOrTimeInCity(@NonNull @FloatRange(from = 0d) BigDecimal totalDistanceInCity,
                                                       @IntRange(from = 0) int totalDurationInCity);

    @NonNull
    CostByDistanceOrTime getCostByDistanceOrTimeOutCity(@NonNull @FloatRange(from = 0d) BigDecimal totalDistanceOutCity,
                                                        @IntRange(from = 0) int totalDurationOutCity);
}
