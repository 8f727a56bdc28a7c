package mobi.prironix.driver.event.order.state;

import mobi.prironix.driver.event.order.AbstractOrderStatusEvent;
import mobi.prironix.driver.model.Order;

/**
 * Carries the accepted Order and reads its order id from it during construction, so a null order
 * fails at once.
 */
public final class OrderAcceptedEvent extends AbstractOrderStatusEvent {

    private final Order order;

    public OrderAcceptedEvent(Order order) {
        super(order.getIdOrder());
        this.order = order;
    }

    public Order getOrder() {
        return order;
    }
}
