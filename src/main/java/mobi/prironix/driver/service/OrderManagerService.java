/*
 * Fetches orders by id from the server one at a time, stores the new ones and announces them on
 * the default EventBus. Each start command queues an id and, if no run is under way, posts
 * StartQueueProcessingEvent. The ASYNC handlers then poll the queue, skip ids already in the
 * repository, and issue a REST call whose result returns as OrderResponseEvent, after which the
 * next id is polled. An empty queue posts StopServiceEvent, handled on the main thread, which
 * either stops the service or restarts the loop if ids arrived meanwhile.
 */
package mobi.prironix.driver.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import mobi.prironix.common.event.AbstractRestResultEvent;
import mobi.prironix.common.model.order.CostDetails;
import mobi.prironix.common.model.order.OrderOptions;
import mobi.prironix.common.rest.CallbackBuilder;
import mobi.prironix.common.rest.RestService;
import mobi.prironix.common.utils.CrashlyticsUtils;
import mobi.prironix.common.utils.LogUtils;
import mobi.prironix.driver.component.cost.ClientOrderCostDetailsCalculator;
import mobi.prironix.driver.event.order.ShowOrdersActiveListFragmentEvent;
import mobi.prironix.driver.event.order.state.ClientOrderReceivedEvent;
import mobi.prironix.driver.event.order.state.PaymentOrderReceivedEvent;
import mobi.prironix.driver.model.Order;
import mobi.prironix.driver.repository.OrderRepository;
import mobi.prironix.driver.repository.RepositoryFactory;
import mobi.prironix.driver.rest.OrderRestService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderManagerService extends Service {

    private static final String TAG = LogUtils.makeLogTag(OrderManagerService.class);
    /**
     * Key of both the intent extra and the bundle passed through the REST callback, so the
     * response handler can recover which id a response belongs to.
     */
    private static final String ID_ORDER = "i";

    private final EventBus eventBus;
    /**
     * A concurrent queue, because ids are added on the main thread and polled on EventBus async
     * threads.
     */
    private final Queue<String> queue;

    private OrderRepository orderRepository;
    /**
     * Set when a run starts, so further start commands only enqueue their id instead of starting a
     * second run.
     */
    private boolean processing;

    public OrderManagerService() {
        this.eventBus = EventBus.getDefault();
        this.queue = new ConcurrentLinkedQueue<>();
    }

    public static void startService(Context context, String idOrder) {
        Intent intent = new Intent(context, OrderManagerService.class);
        intent.putExtra(ID_ORDER, idOrder);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        LogUtils.LOGD(TAG, "OrderManagerService created");
        super.onCreate();
        eventBus.register(this);
        // The repository is created before any start command can trigger the processing events
        // that use it.
        orderRepository = RepositoryFactory.createOrderRepository(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String idOrder = intent.getStringExtra(ID_ORDER);
        LogUtils.LOGD(TAG, "OrderManagerService started: id=%s, processing=%s", idOrder, processing);

        //add to queue
        queue.add(idOrder);

        // For example, start commands for ids A, B and C in quick succession post a single
        // StartQueueProcessingEvent. A is fetched first, and B and C are polled afterwards by the
        // response handler.
        if (!processing) {
            processing = true;
            eventBus.post(new StartQueueProcessingEvent());
        }
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(StartQueueProcessingEvent event) {
        retrieveOrderByIdFromQueue();
    }

    /**
     * Ids already in the repository are skipped by recursing straight to the next poll. Only one
     * REST call is in flight at a time, because the next poll happens only after its response is
     * handled.
     */
    private void retrieveOrderByIdFromQueue() {
        //retrieve
        String id = queue.poll();
        if (id != null) {
            if (orderRepository.contains(id)) {
                LogUtils.LOGI(TAG, "Order already exists: " + id);
                retrieveOrderByIdFromQueue();
            } else {
                LogUtils.LOGD(TAG, "Retrieve order by id=%s", id);

                Bundle bundle = new Bundle();
                bundle.putString(ID_ORDER, id);

                // CallbackBuilder posts an OrderResponseEvent that carries this bundle, which
                // continues the loop in the handler below.
                RestService.getService(OrderRestService.class).getOrder(id)
                        .enqueue(CallbackBuilder.buildCallback(OrderResponseEvent.class, bundle));
            }
        } else {
            LogUtils.LOGD(TAG, "Queue is empty: post StopServiceEvent");
            eventBus.post(new StopServiceEvent());
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(OrderResponseEvent event) {
        // A failure while handling one order is reported and swallowed, so the loop still moves on
        // to the next queued id.
        try {
            handleOrder(event);
        } catch (Throwable th) {
            CrashlyticsUtils.logNonFatalException(th);
        }
        retrieveOrderByIdFromQueue();
    }

    private void handleOrder(OrderResponseEvent event) {
        String id = event.getArgs().getString(ID_ORDER);
        LogUtils.LOGD(TAG, "Order by id=%s response: status=%s", id, event.getStatusCode());
        if (event.isSuccess()) {
            Order order = event.getModel();

            // Cost is computed locally only for client or concurrent orders that are not run by
            // the taximeter; other orders are stored with the cost they arrived with.
            if ((order.isClientOrderType() || order.isConcurrentOrderType()) && !order.isByTaximeterOrder()) {
                //calculate order cost
                calculateOrderCost(order);
            }

            orderRepository.create(order);
            boolean paymentOrder = order.isPaymentOrder();
            // Payment orders and client orders get distinct events; both are followed by a request
            // to show the list of active orders.
            if (paymentOrder) {
                eventBus.post(new PaymentOrderReceivedEvent());
            } else {
                eventBus.post(new ClientOrderReceivedEvent());
            }

            //request show active orders list
            eventBus.post(new ShowOrdersActiveListFragmentEvent());

            LogUtils.LOGD(TAG, "Order saved: id=%s, payment=%s", id, paymentOrder);
        } else if (event.isNotFound()) {
            LogUtils.LOGD(TAG, "Order not found");
        } else if (event.isConcurrentChange()) {
            LogUtils.LOGD(TAG, "Order already completed or canceled or accepted");
        } else {
            LogUtils.LOGE(TAG, "Can't retrieve order: status=%s, response=%s", event.getStatusCode(), event.getErrorBody());
        }
    }

    private void calculateOrderCost(Order order) {
        //calculate cost
        ClientOrderCostDetailsCalculator calculator = new ClientOrderCostDetailsCalculator();
        OrderOptions options = order.getOptions();
        CostDetails costDetails = calculator.calculateCostDetails(options);
        order.setCostDetails(costDetails);
        // The final amount to pay becomes the order cost and the options' total distance becomes
        // its distance, so both match the stored cost details.
        order.setCost(costDetails.getFinalToPayCost());
        order.setDistance(options.getTotalDistance());
    }

    /**
     * Runs on the main thread, the same thread that enqueues ids in onStartCommand. If an id
     * arrived after the last poll, the loop restarts instead of the service stopping with work
     * left in the queue.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(StopServiceEvent event) {
        if (queue.isEmpty()) {
            stopSelf();
        } else {
            eventBus.post(new StartQueueProcessingEvent());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering keeps further events from reaching this destroyed instance.
        eventBus.unregister(this);

        LogUtils.LOGD(TAG, "OrderManagerService destroyed");
    }

    public static final class StartQueueProcessingEvent {

        private StartQueueProcessingEvent() {
        }
    }

    public static final class OrderResponseEvent extends AbstractRestResultEvent<Order> {

    }

    public static final class StopServiceEvent {
        private StopServiceEvent() {
        }
    }
}
