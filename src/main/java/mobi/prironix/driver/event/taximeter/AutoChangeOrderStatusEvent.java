/*
 * Order-status event identified only by an order id; it adds nothing beyond the base class
 * constructor.
 */
package mobi.prironix.driver.event.taximeter;

import mobi.prironix.driver.event.order.AbstractOrderStatusEvent;

public final class AutoChangeOrderStatusEvent extends AbstractOrderStatusEvent {

    public AutoChangeOrderStatusEvent(final String orderId) {
        super(orderId);
    }
}
