/*
 * Declares a per-order taximeter. It exposes the order, its locations, route, current cost,
 * status, services and change logs, and takes status transitions. Each transition is tagged with
 * whether a click or an automatic trigger caused it.
 */
package mobi.prironix.driver.component;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.math.BigDecimal;
import java.util.List;

import mobi.prironix.common.model.location.LocationPoint;
import mobi.prironix.common.model.location.TripRoute;
import mobi.prironix.common.model.order.CurrentCost;
import mobi.prironix.common.model.order.ServiceItem;
import mobi.prironix.common.utils.LogUtils;
import mobi.prironix.driver.model.Order;
import mobi.prironix.driver.model.local.order.TaximeterStatus;
import mobi.prironix.driver.utils.TestUtils;

public interface Taximeter {

    /**
     * Log tag shared by implementations, built once from the interface class.
     */
    String TAG = LogUtils.makeLogTag(Taximeter.class);

    @NonNull
    String getIdOrder();

    @NonNull
    Order getOriginalOrder();

    @Nullable
    LocationPoint getCurrentLocation();

    @NonNull
    LocationPoint getStartLocation();

    boolean isChangeLogAvailable();

    @NonNull
    List<String> getReadOnlyChangeLogs();

    @NonNull
    CurrentCost getCurrentCost();

    @NonNull
    TaximeterStatus getStatus();

    long getStartedUnixTime();

    @NonNull
    TripRoute getCurrentTripRoute();

    @Nullable
    String getCurrentWorkingCity();

    boolean isCurrentLocationInCity();

    @NonNull
    List<ServiceItem> getServices();

    int getTotalClientWaitingAndIdleTime();

    boolean isCustomInCityLocationSupported();

    /**
     * The && short-circuits, so getOriginalOrder and isTestOrder run only when isCreatedFromOrder
     * is true. A taximeter not created from an order is never a test work flow.
     */
    default boolean isTestWorkFlow() {
        return isCreatedFromOrder() && TestUtils.isTestOrder(getOriginalOrder());
    }

    boolean isCreatedFromOrder();

    void preRunning(@NonNull final ChangeStatusReason changeStatusReason);

    void startWaitingClient(@NonNull final ChangeStatusReason changeStatusReason);

    void idle(@NonNull final ChangeStatusReason changeStatusReason);

    void resume(@NonNull final ChangeStatusReason changeStatusReason);

    void suspend(@NonNull final ChangeStatusReason changeStatusReason);

    void release();

    void updateServices(@NonNull final List<ServiceItem> serviceItems);

    void setCustomInCityLocation(final boolean newInCityValue);

    void setUserSpecifiedToPayCost(@NonNull BigDecimal userSpecifiedToPayCost);

    /**
     * Passed with each status change to say whether a click or an automatic trigger caused it.
     */
    enum ChangeStatusReason {
        click,
        auto
    }

}
