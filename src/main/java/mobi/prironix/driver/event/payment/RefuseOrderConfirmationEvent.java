/*
 * Concrete AbstractReturnOrderCommissionEvent that passes the order id, commission and balance
 * strings unchanged to the base constructor.
 */
package mobi.prironix.driver.event.payment;

public final class RefuseOrderConfirmationEvent extends AbstractReturnOrderCommissionEvent {

    public RefuseOrderConfirmationEvent(final String orderId, final String commission, final String balance) {
        super(orderId, commission, balance);
    }
}
