/*
 * Read-only view of the trip measurements a cost builder consumes: distances and durations split
 * into in-city and out-of-city parts, trip-to-client figures whose distances may be null, waiting
 * and idle times, and the free-waiting flag.
 */
package mobi.prironix.driver.component.taximeter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.math.BigDecimal;

public interface TaximeterSnapshot {

    @NonNull
    BigDecimal getTotalDistanceInCity();

    @NonNull
    BigDecimal getTotalDistanceOutCity();

    int getIdleTime();

    @Nullable
    BigDecimal getInCityTripToClientDistance();

    @Nullable
    BigDecimal getOutCityTripToClientDistance();

    int getTotalDecisionBeforeLeftToClientTime();

    int getTotalDurationInCity();

    int getTotalDurationOutCity();

    int getTotalTripToClientInCityTime();

    int getTotalTripToClientOutCityTime();

    int getWaitingClientTime();

    boolean isFreeWaitingTimeAvailable();
}
