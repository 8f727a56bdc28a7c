package mobi.prironix.driver.event.order.state;

import mobi.prironix.driver.event.order.AbstractOrderStatusEvent;

/**
 * Carries only the order id, passed to the order-status base.
 */
public final class OrderCompletedEvent extends AbstractOrderStatusEvent {

    public OrderCompletedEvent(String idOrder) {
        super(idOrder);
    }
}
