package mobi.prironix.driver.event.order.state;

import mobi.prironix.driver.event.order.AbstractOrderRemoveEvent;

/**
 * A removal event that always asks for an order-removed event to follow the removal.
 */
public final class OrderNotActualEvent extends AbstractOrderRemoveEvent {

    public OrderNotActualEvent(String idOrder) {
        super(idOrder, true);
    }
}
