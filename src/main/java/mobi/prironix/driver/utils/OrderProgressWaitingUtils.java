/*
 * Computes the position of the order-acceptance waiting countdown in seconds. The position depends
 * on the current time, the order's arrival time and the maximum waiting interval from Constants.
 */
package mobi.prironix.driver.utils;

import mobi.prironix.driver.model.Constants;
import org.joda.time.Instant;

public final class OrderProgressWaitingUtils {

    public static long getCurrentProgress(Instant time, long arrivalTime) {
        // Millisecond time is divided by 1000, truncating to whole Unix seconds so that it matches
        // arrivalTime.
        long currentUnixTime = time.getMillis() / 1000L;
        return getCurrentProgress(currentUnixTime, arrivalTime);
    }

    // 53 seconds is one full turn of the waiting countdown
    private static long getCurrentProgress(long currentUnixTime, long arrivalTime) {
        // When arrivalTime equals now plus the interval, the result is 0. When arrivalTime equals
        // now, the result is the full interval. Larger differences wrap by modulo, and smaller
        // ones can be negative.
        long timeDiff = currentUnixTime + Constants.MAX_WAITING_FOR_DRIVER_ACCEPT_ORDER_INTERVAL_IN_SECONDS - arrivalTime;
        return timeDiff > Constants.MAX_WAITING_FOR_DRIVER_ACCEPT_ORDER_INTERVAL_IN_SECONDS
                ? timeDiff % Constants.MAX_WAITING_FOR_DRIVER_ACCEPT_ORDER_INTERVAL_IN_SECONDS
                : timeDiff;
    }
}
