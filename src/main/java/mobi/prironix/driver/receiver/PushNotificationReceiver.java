/*
 * Turns incoming push broadcasts into app actions, dispatching on the "type" extra compared
 * against PushType names. Most types become EventBus events built from intent extras. A received
 * order starts OrderManagerService, and an accepted offer also writes the new balance to
 * WorkLocalStore before posting. Cancellations and client replies are delivered only when the
 * current taximeter came from the pushed order id. onReceive assigns the eventBus and
 * workLocalStore fields before dispatching, and both private handlers depend on that.
 */
package mobi.prironix.driver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.math.BigDecimal;

import mobi.prironix.common.model.logic.ClientQuitReply;
import mobi.prironix.common.model.logic.OrderType;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.driver.component.Taximeter;
import mobi.prironix.driver.component.taximeter.impl.TaximeterFactory;
import mobi.prironix.driver.event.ClientLikedEvent;
import mobi.prironix.driver.event.UpdateNavigationDrawerHeaderEvent;
import mobi.prironix.driver.event.order.state.CancelClientOrderEvent;
import mobi.prironix.driver.event.order.state.CancelPaymentOrderEvent;
import mobi.prironix.driver.event.order.state.OfferAcceptedEvent;
import mobi.prironix.driver.event.order.state.OfferRejectedEvent;
import mobi.prironix.driver.event.order.state.OrderClientRepliedEvent;
import mobi.prironix.driver.event.order.state.OrderNotActualEvent;
import mobi.prironix.driver.event.payment.InviteBonusReceivedEvent;
import mobi.prironix.driver.event.payment.RefuseOrderConfirmationEvent;
import mobi.prironix.driver.event.payment.TopUpBalanceConfirmationEvent;
import mobi.prironix.driver.model.logic.PushType;
import mobi.prironix.driver.service.OrderManagerService;
import mobi.prironix.driver.storage.WorkLocalStore;

import org.greenrobot.eventbus.EventBus;

import static mobi.prironix.common.utils.DataUtils.require;
import static mobi.prironix.common.utils.LogUtils.LOGE;
import static mobi.prironix.common.utils.LogUtils.LOGI;
import static mobi.prironix.common.utils.LogUtils.LOGW;
import static mobi.prironix.common.utils.LogUtils.makeLogTag;

public class PushNotificationReceiver extends BroadcastReceiver {

    private static final String TAG = makeLogTag(PushNotificationReceiver.class);

    /**
     * Both are looked up per broadcast: the receiver may be created before the application has
     * installed the event bus and configured the stores.
     */
    private EventBus eventBus;

    private WorkLocalStore workLocalStore;

    @Override
    public void onReceive(Context context, Intent intent) {
        eventBus = EventBus.getDefault();
        workLocalStore = LocalStoreFactory.getLocalStore(WorkLocalStore.class);
        Bundle extras = intent.getExtras();
        // Logs the whole extras bundle for every push, whatever its type.
        LOGI(TAG, "Received new push token: %s", extras);

        // A missing or unknown type matches no PushType name, because equals on a constant with
        // null is false, and reaches the final error log.
        String type = intent.getStringExtra("type");
        if (PushType.order_received.name().equals(type)) {
            handleOrderReceived(context, intent);
        } else if (PushType.order_not_actual.name().equals(type)) {
            handleOrderNotActual(intent);
        } else if (PushType.order_canceled.name().equals(type)) {
            String id = require(intent.getStringExtra("id"));
            String orderType = intent.getStringExtra("orderType");

            // A cancel is posted only if a taximeter exists. Otherwise it is logged and dropped.
            if (TaximeterFactory.isTaximeterExists()) {
                Taximeter taximeterComponent = TaximeterFactory.getCurrentTaximeter();
                // isCreatedFromOrder is checked first so getIdOrder is compared only for
                // taximeters that came from an order. The ids must match exactly.
                if (taximeterComponent.isCreatedFromOrder() && taximeterComponent.getIdOrder().equals(id)) {
                    // Only the "client" order type gets an id-only cancel. Any other value,
                    // including a missing one, is treated as a paid cancellation carrying
                    // commission and balance.
                    if (OrderType.client.name().equals(orderType)) {
                        eventBus.post(new CancelClientOrderEvent(id));
                    } else {
                        // String.valueOf turns whatever object the extra holds into text. For
                        // example, a Double 12.5 becomes "12.5".
                        String commission = String.valueOf(require(extras.get("commission")));
                        String balance = String.valueOf(require(extras.get("balance")));
                        eventBus.post(new CancelPaymentOrderEvent(id, commission, balance));
                    }
                } else {
                    LOGW(TAG, "Active taximeter is not required order: cancel ignore. Expected=%s, Actual=%s", id, taximeterComponent.getIdOrder());
                }
            } else {
                LOGW(TAG, "Active taximeter not found");
            }
        } else if (PushType.client_replied.name().equals(type)) {
            String id = require(intent.getStringExtra("id"));
            // Enum.valueOf throws on an unknown or null reply name. It runs before the taximeter
            // checks, so a bad value fails even when no taximeter exists.
            ClientQuitReply reply = ClientQuitReply.valueOf(intent.getStringExtra("reply"));

            if (TaximeterFactory.isTaximeterExists()) {
                Taximeter taximeterComponent = TaximeterFactory.getCurrentTaximeter();
                if (taximeterComponent.isCreatedFromOrder() && taximeterComponent.getIdOrder().equals(id)) {
                    eventBus.post(new OrderClientRepliedEvent(id, reply));
                } else {
                    LOGW(TAG, "Active taximeter is not required order: client reply ignore. Expected=%s, Actual=%s", id, taximeterComponent.getIdOrder());
                }
            } else {
                LOGW(TAG, "Active taximeter not found");
            }
        } else if (PushType.top_up_balance.name().equals(type)) {
            // Amount and balance are forwarded as text. This branch does not update
            // WorkLocalStore.
            String amount = String.valueOf(require(extras.get("amount")));
            String balance = String.valueOf(require(extras.get("balance")));

            eventBus.post(new TopUpBalanceConfirmationEvent(amount, balance));
        } else if (PushType.invite_bonus.name().equals(type)) {
            String amount = String.valueOf(require(extras.get("amount")));
            String balance = String.valueOf(require(extras.get("balance")));

            eventBus.post(new InviteBonusReceivedEvent(amount, balance));
        } else if (PushType.order_refuse_confirmed.name().equals(type)) {
            // The refuse confirmation carries the order id, commission and balance, and is posted
            // without any taximeter check.
            String id = require(intent.getStringExtra("id"));

            String commission = String.valueOf(require(extras.get("commission")));
            String balance = String.valueOf(require(extras.get("balance")));
            eventBus.post(new RefuseOrderConfirmationEvent(id, commission, balance));
        } else if (PushType.client_liked.name().equals(type)) {
            eventBus.post(new ClientLikedEvent());
        } else if (PushType.order_offer_accepted.name().equals(type)) {
            // Parses the balance exactly from text, so "12.50" keeps scale 2. Non-numeric text
            // throws NumberFormatException before anything is stored or posted.
            BigDecimal balance = new BigDecimal(String.valueOf(require(extras.get("balance"))));
            workLocalStore.updateBalance(balance);
            // The store is updated and the header refresh posted before OfferAcceptedEvent, so a
            // subscriber reading the store already sees the new balance.
            eventBus.post(new UpdateNavigationDrawerHeaderEvent());

            String idOffer = require(intent.getStringExtra("idOffer"));
            String idOrder = require(intent.getStringExtra("idOrder"));
            eventBus.post(new OfferAcceptedEvent(idOffer, idOrder));
        } else if (PushType.order_offer_rejected.name().equals(type)) {
            String idOffer = require(intent.getStringExtra("idOffer"));
            String idOrder = require(intent.getStringExtra("idOrder"));
            eventBus.post(new OfferRejectedEvent(idOffer, idOrder));
        } else {
            LOGE(TAG, "Unsupported type: %s", type);
        }
    }

    /**
     * Starts OrderManagerService with the order id only while work is active and no taximeter
     * exists. Otherwise the push is logged and dropped. It uses workLocalStore, so it must run
     * after onReceive has set it.
     */
    private void handleOrderReceived(Context context, Intent intent) {
        if (workLocalStore.isWorkActive()) {
            if (!TaximeterFactory.isTaximeterExists()) {
                OrderManagerService.startService(context, require(intent.getStringExtra("id")));
            } else {
                LOGW(TAG, "Ignored new order: %s, Taxometer already exists", intent.getExtras());
            }
        } else {
            LOGW(TAG, "Ignored new order: %s, Work not active", intent.getExtras());
        }
    }

    /**
     * Uses the same two guards as handleOrderReceived, but posts OrderNotActualEvent with the id
     * instead of starting a service. It also relies on onReceive having set eventBus and
     * workLocalStore.
     */
    private void handleOrderNotActual(Intent intent) {
        if (workLocalStore.isWorkActive()) {
            if (!TaximeterFactory.isTaximeterExists()) {
                eventBus.post(new OrderNotActualEvent(require(intent.getStringExtra("id"))));
            } else {
                LOGW(TAG, "Ignored new order: %s, Taxometer already exists", intent.getExtras());
            }
        } else {
            LOGW(TAG, "Ignored new order: %s, Work not active", intent.getExtras());
        }
    }
}
