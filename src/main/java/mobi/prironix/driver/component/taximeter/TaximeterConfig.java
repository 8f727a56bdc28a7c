/*
 * Supplies a cost builder with the rate, order options and start time in Unix seconds, plus a
 * driver-set cost and a writable change-log list, each guarded by its own presence or availability
 * flag.
 */
package mobi.prironix.driver.component.taximeter;

import android.support.annotation.NonNull;

import java.math.BigDecimal;
import java.util.List;

import mobi.prironix.driver.model.local.order.TaximeterOptions;
import mobi.prironix.driver.model.rest.common.Rate;

public interface TaximeterConfig {

    @NonNull
    Rate getRate();

    @NonNull
    TaximeterOptions getOptions();

    long getStartedUnixTime();

    @NonNull
    List<String> getWritableChangeLogs();

    boolean isChangeLogsAvailable();

    @NonNull
    BigDecimal getDriverCustomCost();

    boolean isDriverCustomCostPresent();
}
