package mobi.prironix.driver.event.order.state;

import mobi.prironix.driver.event.order.AbstractOrderStatusEvent;

/**
 * Carries an offer id alongside the order id; the constructor takes the offer id first, then the
 * order id.
 */
public class OfferAcceptedEvent extends AbstractOrderStatusEvent {

    private final String idOffer;

    public OfferAcceptedEvent(String idOffer, String idOrder) {
        super(idOrder);
        this.idOffer = idOffer;
    }

    public String getIdOffer() {
        return idOffer;
    }
}
