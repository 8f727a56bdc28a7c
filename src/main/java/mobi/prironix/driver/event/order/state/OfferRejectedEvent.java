package mobi.prironix.driver.event.order.state;

import mobi.prironix.driver.event.order.AbstractOrderStatusEvent;

/**
 * Carries an offer id as well as the order id; the constructor's argument order is the offer id,
 * then the order id.
 */
public class OfferRejectedEvent extends AbstractOrderStatusEvent {

    private final String idOffer;

    public OfferRejectedEvent(String idOffer, String idOrder) {
        super(idOrder);
        this.idOffer = idOffer;
    }

    public String getIdOffer() {
        return idOffer;
    }
}
