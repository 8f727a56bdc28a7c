/*
 * Event wrapping one Order reference, stored and returned as-is, so the receiver gets the same
 * object the sender passed.
 */
package mobi.prironix.driver.event.taximeter;

import mobi.prironix.driver.model.Order;

public final class ToCreateOrderTaxometerEvent {

    private final Order order;

    public ToCreateOrderTaxometerEvent(final Order order) {
        this.order = order;
    }

    public Order getOrder() {
        return order;
    }
}
