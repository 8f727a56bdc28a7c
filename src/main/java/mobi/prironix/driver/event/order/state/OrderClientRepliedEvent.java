package mobi.prironix.driver.event.order.state;

import android.support.annotation.NonNull;

import mobi.prironix.common.model.logic.ClientQuitReply;
import mobi.prironix.driver.event.order.AbstractOrderStatusEvent;

/**
 * Carries the client's reply for an order; both the id and the reply are marked non-null.
 * ClientReplyWaitingTimer cancels its countdown and clears its id when this event arrives.
 */
public class OrderClientRepliedEvent extends AbstractOrderStatusEvent {

    @NonNull
    private final ClientQuitReply reply;

    public OrderClientRepliedEvent(@NonNull String idOrder, @NonNull ClientQuitReply reply) {
        super(idOrder);
        this.reply = reply;
    }

    @NonNull
    public ClientQuitReply getReply() {
        return reply;
    }
}
