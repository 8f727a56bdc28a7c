package mobi.prironix.driver.event.order.state;

import mobi.prironix.driver.event.order.AbstractOrderStatusEvent;
import mobi.prironix.driver.model.Order;

/**
 * The driver canceled the order (CallToClientFragment). Carries the whole order, because the
 * subscribers release the taximeter and check for a test order by it.
 */
public final class OrderCanceledEvent extends AbstractOrderStatusEvent {

    private final Order order;

    public OrderCanceledEvent(Order order) {
        super(order.getIdOrder());
        this.order = order;
    }

    public Order getOrder() {
        return order;
    }
}
