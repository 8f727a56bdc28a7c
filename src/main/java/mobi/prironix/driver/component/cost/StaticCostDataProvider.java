/*
 * Exposes the minimum-cost tariff values, with flags telling whether the kilometres and seconds
 * included in the minimum cost are set.
 */
package mobi.prironix.driver.component.cost;

import android.support.annotation.NonNull;

import java.math.BigDecimal;

public interface StaticCostDataProvider {

    @NonNull BigDecimal getMinCost();

    boolean isKmInMinCostPresent();

    @NonNull BigDecimal getKmInMinCost();

    boolean isMinInMinCostPresent();

    int getMinInMinCostInSeconds();

    int getFreeWaitingTimeInSeconds();
}
