package mobi.prironix.driver.event.order.state;

import mobi.prironix.driver.event.order.AbstractOrderStatusEvent;

/**
 * Carries only the order id, handed directly to the order-status base class.
 */
public final class OrderTripToDestinationEvent extends AbstractOrderStatusEvent {

    public OrderTripToDestinationEvent(String idOrder) {
        super(idOrder);
    }
}
