/*
 * Turns app events into user-facing reactions on the Android main thread. Most handlers only start
 * NotificationSoundService with the sound action tied to the event. The balance-related handlers
 * also store the new balance, post a drawer-header refresh and show a system notification with the
 * amount in the national currency. The cancellation handlers then either tell a visible
 * MainActivity to show a notice or have MainActivity restore a given drawer item. The instance
 * registers with the default EventBus in its constructor and must be released to stop receiving
 * events.
 */
package mobi.prironix.driver.service;

import android.app.Activity;
import android.support.v4.app.NotificationManagerCompat;

import mobi.prironix.common.model.logic.ClientQuitReply;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.storage.UnitsLocalStore;
import mobi.prironix.common.utils.LogUtils;
import mobi.prironix.driver.PrironixApplication;
import mobi.prironix.driver.component.LocationTracker;
import mobi.prironix.driver.component.NetworkStateMonitorChecker;
import mobi.prironix.driver.component.taximeter.impl.TaximeterFactory;
import mobi.prironix.driver.component.timer.ClientReplyWaitingTimer;
import mobi.prironix.driver.event.ClientLikedEvent;
import mobi.prironix.driver.event.LowBalanceEvent;
import mobi.prironix.driver.event.UpdateNavigationDrawerHeaderEvent;
import mobi.prironix.driver.event.WorkStartedEvent;
import mobi.prironix.driver.event.WorkStoppedEvent;
import mobi.prironix.driver.event.order.ShowOrdersActiveListFragmentEvent;
import mobi.prironix.driver.event.order.state.CancelClientOrderEvent;
import mobi.prironix.driver.event.order.state.CancelPaymentOrderEvent;
import mobi.prironix.driver.event.order.state.ClientOrderReceivedEvent;
import mobi.prironix.driver.event.order.state.OrderAcceptedEvent;
import mobi.prironix.driver.event.order.state.OrderClientRepliedEvent;
import mobi.prironix.driver.event.order.state.OrderMissingEvent;
import mobi.prironix.driver.event.order.state.OrderRejectedEvent;
import mobi.prironix.driver.event.order.state.OrderTripToDestinationEvent;
import mobi.prironix.driver.event.order.state.OrderWaitingForClientEvent;
import mobi.prironix.driver.event.order.state.PaymentOrderReceivedEvent;
import mobi.prironix.driver.event.payment.InviteBonusReceivedEvent;
import mobi.prironix.driver.event.payment.RefuseOrderConfirmationEvent;
import mobi.prironix.driver.event.payment.TopUpBalanceConfirmationEvent;
import mobi.prironix.driver.event.taximeter.ToClientTripDelayWarningEvent;
import mobi.prironix.driver.model.Constants;
import mobi.prironix.driver.model.IntentActions;
import mobi.prironix.driver.model.Notifications;
import mobi.prironix.driver.model.local.NavigationDrawerItem;
import mobi.prironix.driver.storage.WorkLocalStore;
import mobi.prironix.driver.ui.NotificationFactory;
import mobi.prironix.driver.ui.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainThreadCoordinator {

    private static final String TAG = LogUtils.makeLogTag(MainThreadCoordinator.class);

    private final PrironixApplication prironixApplication;
    /**
     * Written by the payment handlers before they post UpdateNavigationDrawerHeaderEvent.
     */
    private final WorkLocalStore workLocalStore;
    /**
     * Read only for the national currency shown in the payment notifications.
     */
    private final UnitsLocalStore unitsLocalStore;

    private final EventBus eventBus = EventBus.getDefault();


    public MainThreadCoordinator(PrironixApplication prironixApplication) {
        super();
        this.prironixApplication = prironixApplication;
        this.workLocalStore = LocalStoreFactory.getLocalStore(WorkLocalStore.class);
        this.unitsLocalStore = LocalStoreFactory.getLocalStore(UnitsLocalStore.class);
        // Registration comes last, after every field is set, because events may be delivered to
        // the handlers once it completes.
        eventBus.register(this);
    }


    //region Handle Events
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(PaymentOrderReceivedEvent e) {
        // MAIN_ORDERED queues delivery on the main thread even when the event is posted from it.
        // These handlers therefore run after the posting code returns, in posting order.
        NotificationSoundService.startService(prironixApplication, IntentActions.NOTIFICATION_SOUND_ACTION_ORDER_PAYMENT_RECEIVED);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(ClientOrderReceivedEvent e) {
        NotificationSoundService.startService(prironixApplication, IntentActions.NOTIFICATION_SOUND_ACTION_ORDER_CLIENT_RECEIVED);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(OrderAcceptedEvent e) {
        NotificationSoundService.startService(prironixApplication, IntentActions.NOTIFICATION_SOUND_ACTION_ORDER_ACCEPTED);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(ClientReplyWaitingTimer.ClientReplyWaitingTimeoutEvent e) {
        // Subscribed but intentionally ignored.
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(OrderRejectedEvent e) {
        NotificationSoundService.startService(prironixApplication, IntentActions.NOTIFICATION_SOUND_ACTION_ORDER_REJECTED);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(OrderMissingEvent e) {
        NotificationSoundService.startService(prironixApplication, IntentActions.NOTIFICATION_SOUND_ACTION_ORDER_MISSING);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(ToClientTripDelayWarningEvent e) {
        NotificationSoundService.startService(prironixApplication, IntentActions.NOTIFICATION_SOUND_ACTION_ONE_MINUTE_TO_CLIENT);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(OrderWaitingForClientEvent e) {
        NotificationSoundService.startService(prironixApplication, IntentActions.NOTIFICATION_SOUND_ACTION_ORDER_WAITING_FOR_CLIENT);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(OrderTripToDestinationEvent e) {
        NotificationSoundService.startService(prironixApplication, IntentActions.NOTIFICATION_SOUND_ACTION_ORDER_TRIP_TO_DESTINATION);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(WorkStartedEvent e) {
        // On every WorkStartedEvent, whether the session is new or continued, the demo foreground
        // service is stopped first and then the work foreground service is started.
        WorkDemoForegroundService.stopService(prironixApplication);
        WorkStartedForegroundService.startService(prironixApplication);
        // A new session plays the start sound, and a resumed session plays the continue sound
        // instead.
        if(e.isNewSession()) {
            NotificationSoundService.startService(prironixApplication, IntentActions.NOTIFICATION_SOUND_ACTION_WORK_START);
        }else{
            NotificationSoundService.startService(prironixApplication, IntentActions.NOTIFICATION_SOUND_ACTION_WORK_CONTINUE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(WorkStoppedEvent e) {
        // AsyncThreadCoordinator clears the stored orders for this same event on a pool thread.
        // This handler only plays the stop sound and stops no foreground service.
        NotificationSoundService.startService(prironixApplication, IntentActions.NOTIFICATION_SOUND_ACTION_WORK_STOP);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(LowBalanceEvent e) {
        NotificationSoundService.startService(prironixApplication, IntentActions.NOTIFICATION_SOUND_ACTION_LOW_BALANCE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(NetworkStateMonitorChecker.NetworkStateChangedEvent e) {
        // Only the switch to offline is voiced. An event reporting online does nothing.
        if(!e.isOnline()){
            NotificationSoundService.startService(prironixApplication, IntentActions.NOTIFICATION_SOUND_ACTION_NETWORK_CONNECTION_LOST);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(LocationTracker.GPSStateEvent e) {
        // The GPS handler follows the same rule: a lost signal plays a sound and a regained one is
        // silent.
        if(!e.isOnline()){
            NotificationSoundService.startService(prironixApplication, IntentActions.NOTIFICATION_SOUND_ACTION_GPS_SIGNAL_LOST);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(ShowOrdersActiveListFragmentEvent e) {
        // Brings MainActivity back with the work drawer item selected. The event's fields are not
        // read.
        MainActivity.restoreState(prironixApplication, NavigationDrawerItem.work);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(TopUpBalanceConfirmationEvent e) {
        // The balance is written before UpdateNavigationDrawerHeaderEvent is posted, so any
        // subscriber of that event that reads WorkLocalStore sees the new value.
        workLocalStore.updateBalance(e.getBalance());
        eventBus.post(new UpdateNavigationDrawerHeaderEvent());
        // Notifying with TOP_UP_BALANCE_NOTIFICATION_ID replaces any notification already shown
        // with that id. The invite bonus handler uses the same id, so each of the two notices
        // replaces the other.
        NotificationManagerCompat.from(prironixApplication).notify(Notifications.TOP_UP_BALANCE_NOTIFICATION_ID, NotificationFactory.createTopUpBalanceConfirmationNotification(prironixApplication, e.getAmount(), unitsLocalStore.getNationalCurrency(), Constants.DEFAULT_NOTIFICATION_CHANNEL_ID));
        NotificationSoundService.startService(prironixApplication, IntentActions.NOTIFICATION_SOUND_ACTION_TOP_UP_BALANCE);
        // The switch to the balance drawer item is skipped while TaximeterFactory reports that a
        // taximeter exists. The stored balance, notification and sound are still applied.
        if(!TaximeterFactory.isTaximeterExists()) {
            MainActivity.restoreState(prironixApplication, NavigationDrawerItem.current_balance);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(InviteBonusReceivedEvent e) {
        // Follows the same steps as the top-up handler, with a different notification factory and
        // sound and no screen switch.
        workLocalStore.updateBalance(e.getBalance());
        eventBus.post(new UpdateNavigationDrawerHeaderEvent());
        NotificationManagerCompat.from(prironixApplication).notify(Notifications.TOP_UP_BALANCE_NOTIFICATION_ID, NotificationFactory.createInviteBonusReceivedNotification(prironixApplication, e.getAmount(), unitsLocalStore.getNationalCurrency(), Constants.DEFAULT_NOTIFICATION_CHANNEL_ID));
        NotificationSoundService.startService(prironixApplication, IntentActions.NOTIFICATION_SOUND_ACTION_INVITE_BONUS);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(RefuseOrderConfirmationEvent e) {
        workLocalStore.updateBalance(e.getBalance());
        eventBus.post(new UpdateNavigationDrawerHeaderEvent());
        // Shares CONFIRM_CANCEL_PAYMENT_ORDER_NOTIFICATION_ID and the notification factory with
        // the payment-cancel handler, so either notice replaces the other. The figure shown is the
        // commission, not a top-up amount.
        NotificationManagerCompat.from(prironixApplication).notify(Notifications.CONFIRM_CANCEL_PAYMENT_ORDER_NOTIFICATION_ID, NotificationFactory.createCancelPaymentOrderConfirmationNotification(prironixApplication, e.getCommission(), unitsLocalStore.getNationalCurrency(), Constants.DEFAULT_NOTIFICATION_CHANNEL_ID));
        NotificationSoundService.startService(prironixApplication, IntentActions.NOTIFICATION_SOUND_ACTION_REFUSE_ORDER_CONFIRMED);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(CancelClientOrderEvent e) {
        // The sound starts first, and then the cancellation is shown according to what is on
        // screen.
        NotificationSoundService.startService(prironixApplication, IntentActions.NOTIFICATION_SOUND_ACTION_ORDER_CLIENT_CANCELED);
        Activity currentActivity = prironixApplication.getCurrentActivity();
        // If getCurrentActivity returns null or an activity other than MainActivity, instanceof is
        // false and restoreState brings MainActivity up at the canceled-order item.
        if(currentActivity instanceof MainActivity) {
            ((MainActivity)currentActivity).showOrderWasCanceledNotification();
        }else{
            MainActivity.restoreState(prironixApplication, NavigationDrawerItem.active_order_canceled);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(CancelPaymentOrderEvent e) {
        // Does the same balance, header, notification and sound steps as the refuse confirmation,
        // then the same on-screen handling as a client cancel. AsyncThreadCoordinator removes the
        // order for this event on its own thread.
        workLocalStore.updateBalance(e.getBalance());
        eventBus.post(new UpdateNavigationDrawerHeaderEvent());
        NotificationManagerCompat.from(prironixApplication).notify(Notifications.CONFIRM_CANCEL_PAYMENT_ORDER_NOTIFICATION_ID, NotificationFactory.createCancelPaymentOrderConfirmationNotification(prironixApplication, e.getCommission(), unitsLocalStore.getNationalCurrency(), Constants.DEFAULT_NOTIFICATION_CHANNEL_ID));
        NotificationSoundService.startService(prironixApplication, IntentActions.NOTIFICATION_SOUND_ACTION_ORDER_PAYMENT_CANCELED);
        Activity currentActivity = prironixApplication.getCurrentActivity();
        if(currentActivity instanceof MainActivity) {
            ((MainActivity)currentActivity).showOrderWasCanceledNotification();
        }else{
            MainActivity.restoreState(prironixApplication, NavigationDrawerItem.active_order_canceled);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(OrderClientRepliedEvent e) {
        // Only the now and delay replies play a sound. Any other reply value, including null, is
        // ignored.
        if(e.getReply()==ClientQuitReply.now){
            NotificationSoundService.startService(prironixApplication, IntentActions.NOTIFICATION_SOUND_ACTION_ORDER_CLIENT_QUIT_NOW_ACTION);
        }else if(e.getReply()==ClientQuitReply.delay){
            NotificationSoundService.startService(prironixApplication, IntentActions.NOTIFICATION_SOUND_ACTION_ORDER_CLIENT_QUIT_DELAY_ACTION);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(ClientLikedEvent e) {
        NotificationSoundService.startService(prironixApplication, IntentActions.NOTIFICATION_SOUND_ACTION_CLIENT_LIKED);
    }
    //endregion

    public void release() {
        // After this, new posts no longer reach these handlers and the bus drops its reference to
        // this object.
        eventBus.unregister(this);
    }

}
