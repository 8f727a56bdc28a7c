/*
 * Supplies taximeter data for a meter tied to an existing order: both the id and the original
 * order come from the wrapped Order, and it reports being created from an order.
 */
package mobi.prironix.driver.component.taximeter.provider;

import android.support.annotation.NonNull;

import mobi.prironix.driver.component.taximeter.TaximeterDataProvider;
import mobi.prironix.driver.model.Order;

public class OrderTaximeterDataProvider implements TaximeterDataProvider {

    private final Order order;

    public OrderTaximeterDataProvider(@NonNull Order order) {
        this.order = order;
    }

    @Override
    @NonNull
    public String getIdOrder() {

        return order.getIdOrder();
    }

    @Override
    @NonNull
    public Order getOriginalOrder() {
        return order;
    }

    @Override
    public boolean isTaximeterCreatedFromOrder() {
        return true;
    }
}
