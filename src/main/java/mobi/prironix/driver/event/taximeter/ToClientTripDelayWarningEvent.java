/*
 * Event that only wraps an order id, forwarded unchanged to AbstractOrderStatusEvent; it declares
 * no fields of its own.
 */
package mobi.prironix.driver.event.taximeter;

import mobi.prironix.driver.event.order.AbstractOrderStatusEvent;

public final class ToClientTripDelayWarningEvent extends AbstractOrderStatusEvent {

    public ToClientTripDelayWarningEvent(final String orderId) {
        super(orderId);
    }
}
