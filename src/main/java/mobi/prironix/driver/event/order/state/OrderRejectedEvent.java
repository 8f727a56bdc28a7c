package mobi.prironix.driver.event.order.state;

import mobi.prironix.driver.event.order.AbstractOrderRemoveEvent;

/**
 * A removal event whose caller decides, per instance, whether an order-removed event follows the
 * removal.
 */
public final class OrderRejectedEvent extends AbstractOrderRemoveEvent {

    public OrderRejectedEvent(String idOrder, boolean postOrderRemovedEventAfterRemoving) {
        super(idOrder, postOrderRemovedEventAfterRemoving);
    }
}
