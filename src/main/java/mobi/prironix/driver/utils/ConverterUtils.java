/*
 * Turns ServiceItem lists into DriverServiceItem lists. The second constructor argument is true
 * only when the item was taken from the order's list, and the third copies isPriceChangePresent.
 * In the two-list overload, the category list fixes the size and order of the result. Any order
 * item with the same service code replaces the category item at its position.
 */
package mobi.prironix.driver.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import mobi.prironix.common.model.logic.TravelService;
import mobi.prironix.common.model.order.ServiceItem;
import mobi.prironix.driver.model.local.DriverServiceItem;

public final class ConverterUtils {

    @NonNull
    public static List<DriverServiceItem> toDriverServiceList(@NonNull List<ServiceItem> servicesItems) {
        // The result has the same size and order as the input, and every entry is flagged false.
        List<DriverServiceItem> driverServiceItems = new ArrayList<>(servicesItems.size());
        for (ServiceItem service : servicesItems) {
            DriverServiceItem driverServiceItem = new DriverServiceItem(service, false, service.isPriceChangePresent());
            driverServiceItems.add(driverServiceItem);
        }
        return driverServiceItems;

    }

    @NonNull
    public static List<DriverServiceItem> toDriverServiceList(@NonNull List<ServiceItem> categoryServiceItems,
                                                              @Nullable List<ServiceItem> orderServiceItems) {
        List<DriverServiceItem> driverServiceItems = new ArrayList<>(categoryServiceItems.size());
        for (ServiceItem service : categoryServiceItems) {
            // Runs a linear search for each category item, so the cost grows with the product of
            // the two list sizes.
            ServiceItem orderService = findServiceItem(orderServiceItems, service.getCode());
            DriverServiceItem driverServiceItem;
            if (orderService != null) {
                // The order's own item is wrapped, so its price-change data takes precedence over
                // the category item.
                driverServiceItem = new DriverServiceItem(orderService, true, orderService.isPriceChangePresent());
            } else {
                driverServiceItem = new DriverServiceItem(service, false, service.isPriceChangePresent());
            }
            driverServiceItems.add(driverServiceItem);
        }
        return driverServiceItems;
    }

    /**
     * Codes are compared by reference and the first match wins if codes repeat. A null list or no
     * match returns null.
     */
    private static ServiceItem findServiceItem(List<ServiceItem> orderServiceItems, TravelService serviceCode) {
        ServiceItem travelServiceItem = null;
        if (orderServiceItems != null) {
            for (ServiceItem orderServiceItem : orderServiceItems) {
                if (orderServiceItem.getCode() == serviceCode) {
                    travelServiceItem = orderServiceItem;
                    break;
                }
            }
        }
        return travelServiceItem;
    }

    /**
     * The private constructor blocks instantiation of this static holder.
     */
    private ConverterUtils() {
    }
}
