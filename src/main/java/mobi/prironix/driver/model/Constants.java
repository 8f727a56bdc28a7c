/*
 * App-wide constants for timings, distance limits, a string delimiter and the default notification
 * channel id.
 */
package mobi.prironix.driver.model;

import java.util.concurrent.TimeUnit;

public interface Constants {

    String FUEL_PRICES_LINK = "https://index.minfin.com.ua/markets/fuel/detail";
    String CAR_BRAND_AND_MODEL_DELIMITER = "--";
    int MAX_WAITING_FOR_DRIVER_ACCEPT_ORDER_INTERVAL_IN_SECONDS = 53;
    double WRONG_TAXIMETR_ORDER_MAX_DISTANCE_IN_KM = 0.2D;
    int WRONG_TAXIMETR_ORDER_MAX_DURATION_IN_SECONDS = 30;
    /**
     * Unlike the second-based values above, this one is in milliseconds: 30 seconds becomes 30000.
     */
    long TAXOMETER_AUTO_LAUNCH_INTERVAL = TimeUnit.SECONDS.toMillis(30);
    String DEFAULT_NOTIFICATION_CHANNEL_ID = "mobi.prironix.driver.DEFAULT";
}
