package mobi.prironix.driver.event.order.state;

import mobi.prironix.driver.event.payment.AbstractReturnOrderCommissionEvent;

/**
 * Passes the order id, the returned commission and the balance to its base unchanged.
 */
public final class CancelPaymentOrderEvent extends AbstractReturnOrderCommissionEvent {

    public CancelPaymentOrderEvent(String idOrder, String commission, String balance) {
        super(idOrder, commission, balance);
    }
}
