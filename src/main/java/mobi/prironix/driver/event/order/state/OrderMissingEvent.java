package mobi.prironix.driver.event.order.state;

import mobi.prironix.driver.event.order.AbstractOrderRemoveEvent;

/**
 * A removal event whose caller chooses whether an order-removed event should follow; both values
 * go to the removal base.
 */
public final class OrderMissingEvent extends AbstractOrderRemoveEvent {

    public OrderMissingEvent(String idOrder,
                      boolean postOrderRemovedEventAfterRemoving) {
        super(idOrder, postOrderRemovedEventAfterRemoving);
    }
}
