/*
 * Taximeter for an existing order: its cost starts from the order's cost details and is refreshed
 * in place from the live tracking figures each time getCurrentCost is called.
 */
package mobi.prironix.driver.component.taximeter.impl;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import mobi.prironix.common.model.location.LocationPoint;
import mobi.prironix.common.model.order.CurrentCost;
import mobi.prironix.common.utils.DateTimeUtils;
import mobi.prironix.driver.component.cost.CurrentCostCalculatorUtils;
import mobi.prironix.driver.component.cost.CurrentCostConverter;
import mobi.prironix.driver.component.taximeter.provider.OrderTaximeterDataProvider;
import mobi.prironix.driver.model.Order;
import mobi.prironix.driver.model.local.order.DefaultCurrentCost;
import mobi.prironix.driver.model.local.order.TaximeterOptions;

public class OrderTaximeter extends AbstractTaximeter {

    /**
     * One mutable cost object is reused across calls, so every caller holds the same instance and
     * sees later updates.
     */
    private final DefaultCurrentCost currentCost;

    OrderTaximeter(@NonNull Context context,
                   @Nullable LocationPoint startLocation,
                   @NonNull Order order) {
        // Starts with fresh default options and reads order data through an
        // OrderTaximeterDataProvider wrapping the order.
        super(context, startLocation, new TaximeterOptions(), new OrderTaximeterDataProvider(order));

        currentCost = CurrentCostConverter.convertToCurrentCost(order.getCostDetails());
    }

    @Override
    @NonNull
    public CurrentCost getCurrentCost() {
        currentCost.setFreeWaitingTimeAvailable(isFreeWaitingTimeAvailable());
        currentCost.setTotalDistanceInCity(getTotalDistanceInCity());
        currentCost.setTotalDistanceOutCity(getTotalDistanceOutCity());

        CurrentCostCalculatorUtils.setToClientTripCharacteristics(this, currentCost);

        long nowInSecond = DateTimeUtils.nowInSeconds();
        // Duration runs from timer start to now, e.g. a timer started 1,250 seconds ago gives
        // 1250.
        int orderDurationInSeconds = (int) (nowInSecond - getStartedUnixTime());

        CurrentCostCalculatorUtils.setTotalDistanceAndDurations(currentCost, orderDurationInSeconds);

        // Set or cleared on every call, so a custom cost removed by resume also disappears from
        // the returned object.
        if (isDriverCustomCostPresent()) {
            currentCost.setCustomCost(getDriverCustomCost());
        } else {
            currentCost.clearDriverCustomCost();
        }

        return currentCost;
    }
}
