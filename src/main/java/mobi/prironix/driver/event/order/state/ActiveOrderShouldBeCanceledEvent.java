package mobi.prironix.driver.event.order.state;

import mobi.prironix.driver.event.order.AbstractOrderStatusEvent;

/**
 * Carries only the order id, passed straight to the order-status base class.
 */
public final class ActiveOrderShouldBeCanceledEvent extends AbstractOrderStatusEvent {

    public ActiveOrderShouldBeCanceledEvent(String idOrder) {
        super(idOrder);
    }
}
