/*
 * Keeps at most one Taximeter in a static field and chooses which implementation to build. A
 * caller creates it through one of the two public overloads, taking an Order or bare
 * TaximeterOptions, and reads it back with getCurrentTaximeter. releaseTaximeter must run before
 * another can be created. Creating a second one, or reading before creation, throws
 * IllegalArgumentException. An order charged by taximeter gets a DefaultTaximeter fed from the
 * order, any other order gets an OrderTaximeter, and options alone give a DefaultTaximeter with a
 * calculator data provider; each DefaultTaximeter's calculator is picked from the stored rate
 * type.
 */
package mobi.prironix.driver.component.taximeter.impl;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import mobi.prironix.common.model.location.LocationPoint;
import mobi.prironix.common.model.logic.RateType;
import mobi.prironix.common.model.logic.TravelService;
import mobi.prironix.common.model.order.CurrentCost;
import mobi.prironix.common.model.order.OrderOptions;
import mobi.prironix.common.model.order.ServiceItem;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.driver.component.Taximeter;
import mobi.prironix.driver.component.taximeter.TaximeterCalculator;
import mobi.prironix.driver.component.taximeter.builder.StartTaximeterCostBuilder;
import mobi.prironix.driver.component.taximeter.calculator.DistanceTaximeterCalculator;
import mobi.prironix.driver.component.taximeter.calculator.DurationTaximeterCalculator;
import mobi.prironix.driver.component.taximeter.calculator.DynamicTaximeterCalculator;
import mobi.prironix.driver.component.taximeter.provider.CalculatorTaximeterDataProvider;
import mobi.prironix.driver.component.taximeter.provider.OrderTaximeterDataProvider;
import mobi.prironix.driver.model.Order;
import mobi.prironix.driver.model.local.order.TaximeterOptions;
import mobi.prironix.driver.model.rest.common.Rate;
import mobi.prironix.driver.storage.RateLocalStore;
import mobi.prironix.driver.storage.ServicesLocalStore;

public final class TaximeterFactory {

    /**
     * The single live taximeter; it is null before the first creation and after release.
     */
    private static Taximeter INSTANCE = null;

    public static boolean isTaximeterExists() {
        return INSTANCE != null;
    }

    /**
     * Works out the starting cost from options alone, without creating or reading INSTANCE.
     */
    @NonNull
    public static CurrentCost getStartCurrentCost(@NonNull TaximeterOptions options) {
        return new StartTaximeterCostBuilder(options).getCurrentCost();
    }

    /**
     * Passes null options, so the private method takes its order branch; a null order here ends in
     * the "Impossible error" exception.
     */
    @NonNull
    public static Taximeter createAndGetNewTaximeterInstance(@NonNull Context context,
                                                             @Nullable LocationPoint point,
                                                             @NonNull Order order) {
        return createAndGetNewTaximeterInstance(context, point, order, null);
    }

    /**
     * Passes a null order, so the options branch is used; null options would also reach the
     * "Impossible error" exception.
     */
    @NonNull
    public static Taximeter createAndGetNewTaximeterInstance(@NonNull Context context,
                                                             @Nullable LocationPoint point,
                                                             @NonNull TaximeterOptions options) {
        return createAndGetNewTaximeterInstance(context, point, null, options);
    }

    @NonNull
    public static Taximeter getCurrentTaximeter() {
        if (INSTANCE == null) {
            throw new IllegalArgumentException("Not created");
        }
        return INSTANCE;
    }

    /**
     * The instance runs its own release before the reference is dropped; when nothing exists the
     * call does nothing, so a second call is harmless.
     */
    public static void releaseTaximeter() {
        if (INSTANCE != null) {
            INSTANCE.release();
            INSTANCE = null;
        }
    }

    @NonNull
    private static Taximeter createAndGetNewTaximeterInstance(@NonNull Context context,
                                                              @Nullable LocationPoint point,
                                                              @Nullable Order order,
                                                              @Nullable TaximeterOptions options) {
        if (isTaximeterExists()) {
            throw new IllegalArgumentException("Already created");
        }
        if (order != null) {
            if (order.isByTaximeterOrder()) {
                // A taximeter order without options falls back to default TaximeterOptions.
                TaximeterOptions taximeterOptions = order.isOptionsPresent()
                        ? convertOptions(order.getOptions())
                        : new TaximeterOptions();
                INSTANCE = new DefaultTaximeter(
                        context,
                        point,
                        taximeterOptions,
                        new OrderTaximeterDataProvider(order),
                        newTaximeterCalculatorInstance()
                );
            } else {
                // OrderTaximeter gets the order itself, with no separate options or calculator.
                INSTANCE = new OrderTaximeter(context, point, order);
            }
        } else if (options != null) {
            INSTANCE = new DefaultTaximeter(
                    context,
                    point,
                    options,
                    new CalculatorTaximeterDataProvider(),
                    newTaximeterCalculatorInstance()
            );
        } else {
            // Reached only when both the order and the options are null.
            throw new IllegalArgumentException("Impossible error");
        }
        return INSTANCE;
    }

    /**
     * Copies the universal flag. When services are present, it keeps the stored service catalogue
     * items whose code is in the order's list, in catalogue order. For example, a catalogue A, B,
     * C and an order listing C, A give A, C; each catalogue item is added at most once, even if
     * the order repeats it.
     */
    private static TaximeterOptions convertOptions(OrderOptions orderOptions) {
        if (orderOptions.isServicesPresent()) {
            List<TravelService> services = orderOptions.getServices();
            List<ServiceItem> servicesToSend = new ArrayList<>();
            for (ServiceItem service: LocalStoreFactory.getLocalStore(ServicesLocalStore.class).getServices()) {
                if (services.contains(service.getCode())) {
                    servicesToSend.add(service);
                }
            }
            return new TaximeterOptions().setUniversal(orderOptions.isUniversal()).setServices(servicesToSend);
        }
        return new TaximeterOptions().setUniversal(orderOptions.isUniversal());
    }

    @NonNull
    private static TaximeterCalculator newTaximeterCalculatorInstance() {
        Rate rate = LocalStoreFactory.getLocalStore(RateLocalStore.class).getRate();
        if (rate.getRateType() == RateType.time) {
            return new DurationTaximeterCalculator(rate);
        } else if (rate.getRateType() == RateType.distance) {
            return new DistanceTaximeterCalculator(rate);
        } else if (rate.getRateType() == RateType.dynamic) {
            return new DynamicTaximeterCalculator(rate);
        } else {
            throw new IllegalArgumentException("Not supported type: " + rate.getRateType());
        }
    }

    private TaximeterFactory() {
    }

}
