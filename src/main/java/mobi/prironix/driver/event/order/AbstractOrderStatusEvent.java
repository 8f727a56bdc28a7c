package mobi.prironix.driver.event.order;

/**
 * Base for order events: it holds the order id given at construction behind a final getter.
 */
public abstract class AbstractOrderStatusEvent {

    private final String idOrder;

    protected AbstractOrderStatusEvent(String idOrder) {
        this.idOrder = idOrder;
    }

    public final String getIdOrder() {
        return idOrder;
    }
}
