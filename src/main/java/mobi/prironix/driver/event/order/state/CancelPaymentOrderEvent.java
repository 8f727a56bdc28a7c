package mobi.prironix.driver.event.order.state;

import mobi.prironix.driver.event.payment.AbstractReturnOrderCommissionEvent;

/**
 * Passes the order, commission and payment ids to its base unchanged.
 */
public final class CancelPaymentOrderEvent extends AbstractReturnOrderCommissionEvent {

    public CancelPaymentOrderEvent(String idOrder, String idCommission, String idPayment) {
        super(idOrder, idCommission, idPayment);
    }
}
