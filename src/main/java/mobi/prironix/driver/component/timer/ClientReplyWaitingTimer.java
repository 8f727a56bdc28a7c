/*
 * Counts a three-minute wait for the client's reply over the default EventBus. A start event
 * stores the order id and starts the countdown. A stop event or a client reply cancels it and
 * clears the id. On expiry, the timer posts a timeout event carrying the stored id. The timer
 * registers with the bus when built, so onDestroy must be called to unregister it. A single timer
 * and id field serve every start event, so a later start overwrites the stored id.
 */
package mobi.prironix.driver.component.timer;

import android.os.CountDownTimer;

import java.util.concurrent.TimeUnit;

import mobi.prironix.common.component.ManagedComponent;
import mobi.prironix.driver.event.order.AbstractOrderStatusEvent;
import mobi.prironix.driver.event.order.state.OrderClientRepliedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class ClientReplyWaitingTimer extends CountDownTimer implements ManagedComponent {

    private static final long TIMEOUT =
            TimeUnit.MINUTES.toMillis(3);

    private final EventBus eventBus = EventBus.getDefault();

    private String idOrder;

    public ClientReplyWaitingTimer()  {
        super(TIMEOUT, TIMEOUT);

        eventBus.register(this);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // The one tick comes as the countdown starts; the deadline is onFinish.
    }

    @Override
    public void onFinish() {
        eventBus.post(new ClientReplyWaitingTimeoutEvent(idOrder));
        // Clearing the id after posting leaves no pending order recorded.
        idOrder = null;
    }

    @Override
    public void onDestroy() {
        eventBus.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(ClientReplyWaitingStartEvent event) {
        idOrder = event.getIdOrder();
        start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(ClientReplyWaitingStopEvent ignored) {
        cancel();
        idOrder = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(OrderClientRepliedEvent ignored) {
        cancel();
        idOrder = null;
    }

    public static final class ClientReplyWaitingStartEvent extends AbstractOrderStatusEvent {

        public ClientReplyWaitingStartEvent(String idOrder) {
            super(idOrder);
        }
    }

    public static final class ClientReplyWaitingStopEvent extends AbstractOrderStatusEvent {

        public ClientReplyWaitingStopEvent(String idOrder) {
            super(idOrder);
        }
    }

    public static final class ClientReplyWaitingTimeoutEvent extends AbstractOrderStatusEvent {

        /**
         * The constructor is private, so only the timer itself can create timeout events.
         */
        private ClientReplyWaitingTimeoutEvent(String idOrder) {
            super(idOrder);
        }
    }
}
