package mobi.prironix.driver.event.order.state;

import mobi.prironix.driver.event.order.AbstractOrderStatusEvent;

/**
 * Carries only the order id, handed unchanged to the order-status base.
 */
public final class CancelClientOrderEvent extends AbstractOrderStatusEvent {

    public CancelClientOrderEvent(String idOrder) {
        super(idOrder);
    }
}
