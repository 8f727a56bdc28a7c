/*
 * Keeps stored orders in step with order life-cycle events. Each handler runs on an EventBus
 * background thread and does one of three things: removes an order, clears the main store, or
 * loads an accepted order and hands it on in a new event. repositoryFor routes orders with test
 * ids to a separate test repository. removeOrder can announce a removal after it is done. The
 * instance subscribes itself on construction and stays subscribed until release is called.
 */
package mobi.prironix.driver.service;

import mobi.prironix.common.utils.LogUtils;
import mobi.prironix.driver.PrironixApplication;
import mobi.prironix.driver.event.WorkStoppedEvent;
import mobi.prironix.driver.event.order.state.ActiveOrderShouldBeCanceledEvent;
import mobi.prironix.driver.event.order.state.CancelClientOrderEvent;
import mobi.prironix.driver.event.order.state.CancelPaymentOrderEvent;
import mobi.prironix.driver.event.order.state.OfferAcceptedEvent;
import mobi.prironix.driver.event.order.state.OrderCanceledEvent;
import mobi.prironix.driver.event.order.state.OrderMissingEvent;
import mobi.prironix.driver.event.order.state.OrderNotActualEvent;
import mobi.prironix.driver.event.order.state.OrderRejectedEvent;
import mobi.prironix.driver.event.order.state.internal.OrderRemovedFromDBEvent;
import mobi.prironix.driver.event.taximeter.ToCreateOrderTaxometerEvent;
import mobi.prironix.driver.model.Order;
import mobi.prironix.driver.repository.OrderRepository;
import mobi.prironix.driver.repository.RepositoryFactory;
import mobi.prironix.driver.utils.TestUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AsyncThreadCoordinator {

    private static final String TAG = LogUtils.makeLogTag(AsyncThreadCoordinator.class);

    private final OrderRepository orderRepository;
    private final OrderRepository testOrderRepository;

    private final EventBus eventBus = EventBus.getDefault();


    /**
     * Both repositories are built before register is called, because the bus may deliver events to
     * the handlers as soon as registration completes. EventBus throws if the same instance
     * registers twice.
     */
    public AsyncThreadCoordinator(PrironixApplication app) {
        super();
        orderRepository = RepositoryFactory.createOrderRepository(app);
        testOrderRepository = RepositoryFactory.createTestOrderRepository(app);
        eventBus.register(this);
        LogUtils.LOGI(TAG, "async coordinator started");
    }

    //region Handled Events
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(WorkStoppedEvent e) {
        // ASYNC mode runs this on a pool thread, never on the poster's thread. Only the main
        // repository is cleared, so orders stored under test ids stay in the test repository.
        orderRepository.removeAll();
    }

    /**
     * MainThreadCoordinator also handles this event, on the main thread. EventBus gives no order
     * between that delivery and this pool-thread one, so neither handler may assume the other has
     * run.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(CancelPaymentOrderEvent e) {
        removeOrder(e.getIdOrder(), false);
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(CancelClientOrderEvent e) {
        removeOrder(e.getIdOrder(), false);
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(OrderNotActualEvent e) {
        // Only the not-actual, rejected and missing events carry a flag for announcing the
        // removal. The payment, client and cancellation events always remove silently.
        removeOrder(e.getIdOrder(), e.isPostOrderRemovedEventAfterRemoving());
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(OrderCanceledEvent e) {
        // This event carries the whole order rather than an id, so the id is read from it.
        removeOrder(e.getOrder().getIdOrder(), false);
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(ActiveOrderShouldBeCanceledEvent e) {
        removeOrder(e.getIdOrder(), false);
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(OrderRejectedEvent e) {
        removeOrder(e.getIdOrder(), e.isPostOrderRemovedEventAfterRemoving());
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(OrderMissingEvent e) {
        removeOrder(e.getIdOrder(), e.isPostOrderRemovedEventAfterRemoving());
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(OfferAcceptedEvent e) {
        // The id picks the repository and is then looked up in it. The result is posted unchanged
        // in ToCreateOrderTaxometerEvent, and each subscriber receives it on its own thread mode.
        Order order = repositoryFor(e.getIdOrder()).findById(e.getIdOrder());
        eventBus.post(new ToCreateOrderTaxometerEvent(order));
    }
    //endregion

    public void release() {
        // After this, new posts no longer reach these handlers and the default bus drops its
        // reference to this object.
        eventBus.unregister(this);
    }

    /**
     * The record is removed before OrderRemovedFromDBEvent is posted, so listeners of that event
     * find it gone.
     */
    private void removeOrder(String idOrder, boolean postOrderRemovedEvent) {
        repositoryFor(idOrder).remove(idOrder);
        if(postOrderRemovedEvent) {
            eventBus.post(new OrderRemovedFromDBEvent(idOrder));
        }
    }

    /**
     * Test ids live in the test repository, every other id in the main one.
     */
    private OrderRepository repositoryFor(String idOrder) {
        return TestUtils.isTestIdOrder(idOrder) ? testOrderRepository : orderRepository;
    }

}
