package mobi.prironix.driver.event.order;

/**
 * Base for order-removal events. It adds to the order id a flag, fixed at construction, saying
 * whether an order-removed event should follow once the removal is done.
 */
public abstract class AbstractOrderRemoveEvent extends AbstractOrderStatusEvent {

    private final boolean postOrderRemovedEventAfterRemoving;

    public AbstractOrderRemoveEvent(String idOrder,
                                    boolean postOrderRemovedEventAfterRemoving) {
        super(idOrder);
        this.postOrderRemovedEventAfterRemoving = postOrderRemovedEventAfterRemoving;
    }

    public boolean isPostOrderRemovedEventAfterRemoving() {
        return postOrderRemovedEventAfterRemoving;
    }
}
