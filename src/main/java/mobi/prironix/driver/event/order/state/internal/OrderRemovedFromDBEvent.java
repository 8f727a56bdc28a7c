/*
 * Event that carries only an order id, handed unchanged to the AbstractOrderStatusEvent
 * constructor; it adds no fields or behaviour.
 */
package mobi.prironix.driver.event.order.state.internal;

import mobi.prironix.driver.event.order.AbstractOrderStatusEvent;

public final class OrderRemovedFromDBEvent extends AbstractOrderStatusEvent {

    public OrderRemovedFromDBEvent(final String orderId) {
        super(orderId);
    }
}
