/*
 * Robolectric tests of a single order's full course against a StandInServer, driven through
 * MainActivity. receive delivers the newest recorded push, runs OrderManagerService by hand, waits
 * until the order is stored and hands the activity it started to the running MainActivity. Each
 * test then taps the first list row and steps through the order screens with click, which taps a
 * button and polls until the expected fragment is current. An EventBus subscription records a
 * reply-timeout event into a field; it is registered in one test only and unregistered in
 * tearDown.
 */
package mobi.prironix.driver.ui.fragment.work.order;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import mobi.prironix.common.model.logic.OrderType;
import mobi.prironix.driver.AppTest;
import mobi.prironix.driver.R;
import mobi.prironix.driver.RegisteredDriver;
import mobi.prironix.driver.ServerDriver;
import mobi.prironix.driver.component.taximeter.impl.TaximeterFactory;
import mobi.prironix.driver.component.timer.ClientReplyWaitingTimer.ClientReplyWaitingTimeoutEvent;
import mobi.prironix.driver.model.Order;
import mobi.prironix.driver.repository.OrderRepository;
import mobi.prironix.driver.repository.RepositoryFactory;
import mobi.prironix.driver.service.OrderManagerService;
import mobi.prironix.driver.ui.activity.MainActivity;
import mobi.prironix.driver.ui.fragment.work.WorkMapFragment;
import mobi.prironix.stub.server.Push;
import mobi.prironix.stub.server.StandInServer;

import static mobi.prironix.driver.ServerDriver.startedServices;
import static mobi.prironix.driver.ServerDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * While the driver works, a client's order arrives by push, is fetched, priced and
 * listed; the driver accepts it and drives it through to completion on the server.
 */
public class OrderTripTest extends AppTest {

    private final List<Push> pushes = new ArrayList<>();
    private StandInServer server;
    private ActivityController<MainActivity> controller;
    /**
     * Looked up once by the registered phone, so every order is created near this driver.
     */
    private long idDriver;
    /**
     * Set by onEvent. It stays null unless a reply timeout is posted while this test is registered
     * on EventBus.
     */
    private ClientReplyWaitingTimeoutEvent replyTimeout;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        server.pointApp();
        // Set before registration, so any push sent while registering is recorded too.
        server.setPushListener(pushes::add);
        ServerDriver.register(server);
        controller = ServerDriver.startWorkWithService();
        idDriver = server.getDriverId(RegisteredDriver.PHONE);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop();
        // The taximeter is process-wide; a trip left running would drop the next test's orders.
        TaximeterFactory.releaseTaximeter();
    }

    /**
     * Receives events only between the register call in the first test and tearDown.
     */
    @Subscribe
    public void onEvent(ClientReplyWaitingTimeoutEvent event) {
        replyTimeout = event;
    }

    @Test
    public void clientOrderIsListedAcceptedAndCompleted() throws Exception {
        String idOrder = server.createOrderNearDriver(idDriver, OrderType.client, true, null, "Olena", "380671234567");
        Order order = receive(idOrder);
        // The app prices the order after fetching it, and the cost must come out above zero.
        assertTrue(order.getCost().compareTo(BigDecimal.ZERO) > 0);
        assertTrue(startedServices().contains("mobi.prironix.driver.NOTIFICATION_SOUND_ACTION_ORDER_CLIENT_RECEIVED"));
        assertTrue(current() instanceof State1OrdersActiveListFragment);

        RecyclerView list = controller.get().findViewById(R.id.recycler_view);
        // Opens the new order's details from the first row.
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.btn_accept, State4OrderAcceptedFragment.class);
        click(R.id.btn_left_to_client, State5OrderTripToClientFragment.class);
        // Registered just before the waiting screen, so only a timeout from that screen on can be
        // recorded.
        EventBus.getDefault().register(this);
        click(R.id.btn_waiting_client, State6OrderWaitingClientFragment.class);
        // The wait for the client's reply has only begun.
        assertNull(replyTimeout);
        // Each step taps that screen's button and waits for the next state; the order is the one
        // the app enforces from acceptance to completion.
        click(R.id.btn_continue, State7OrderActiveFragment.class);
        click(R.id.btn_finish, State8OrderResultFragment.class);
        click(R.id.btn_complete, WorkMapFragment.class);

        // A completed order is moved into the order history under its id.
        assertTrue(RepositoryFactory.createOrderHistoryRepository(RuntimeEnvironment.getApplication()).contains(idOrder));
    }

    @Test
    public void partnerOrderStatusGoesToAPartnerEndpointWithAPath() throws Exception {
        // The partner's endpoint has a path and no closing slash.
        SharedPreferences partners = RuntimeEnvironment.getApplication().getSharedPreferences("prtn_store", Context.MODE_PRIVATE);
        String idPartner = partners.getString("ids", null);
        // commit writes synchronously, so the changed endpoint is stored before the partner order
        // arrives.
        partners.edit().putString("url" + idPartner, partners.getString("url" + idPartner, null) + "partner").commit();
        receive(server.createOrderNearDriver(idDriver, OrderType.partner, true, null, "Olena", "380671234567"));

        RecyclerView list = controller.get().findViewById(R.id.recycler_view);
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.btn_accept, State4OrderAcceptedFragment.class);
        // The test passes when the trip-to-client state is reached after the status update to the
        // partner endpoint.
        click(R.id.btn_left_to_client, State5OrderTripToClientFragment.class);
    }

    @Test
    public void paymentOrderAboveBalanceIsRefusedAndNotActualOrderLeaves() throws Exception {
        // Balance 100 after the daily payment: a commission of 120 can't be paid.
        String payment = server.createOrderNearDriver(idDriver, OrderType.client, true, new BigDecimal(120),
                "Olena", "380671234567");
        receive(payment);
        // An order carrying a commission plays the payment sound instead of the client sound.
        assertTrue(startedServices().contains("mobi.prironix.driver.NOTIFICATION_SOUND_ACTION_ORDER_PAYMENT_RECEIVED"));
        RecyclerView list = controller.get().findViewById(R.id.recycler_view);
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controller.get().findViewById(R.id.btn_accept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The refused accept plays the low-balance sound, and the order is then removed from the
        // repository.
        assertTrue(startedServices().contains("mobi.prironix.driver.NOTIFICATION_SOUND_ACTION_LOW_BALANCE"));
        OrderRepository orders = RepositoryFactory.createOrderRepository(RuntimeEnvironment.getApplication());
        waitFor(() -> orders.findById(payment) == null);

        // A client order the client cancels before anyone takes it leaves the list (order_not_actual).
        String client = server.createOrderNearDriver(idDriver, OrderType.client, false, null, "Ivan", "380671234568");
        receive(client);
        server.cancelOrder(client);
        Application application = RuntimeEnvironment.getApplication();
        // The cancellation of an untaken order arrives as order_not_actual. It is checked and
        // broadcast in place, because no order service or list step follows.
        assertEquals("order_not_actual", pushes.get(pushes.size() - 1).getType());
        application.sendBroadcast(pushes.remove(pushes.size() - 1).toIntent(application));
        waitFor(() -> orders.findById(client) == null);
    }

    /** Delivers the push the server sent as Pushy would, runs the order service, follows to the list. */
    private Order receive(String idOrder) throws InterruptedException {
        Application application = RuntimeEnvironment.getApplication();
        // Takes the newest push without checking its type; each caller has just made the server
        // create the order it expects.
        application.sendBroadcast(pushes.remove(pushes.size() - 1).toIntent(application));
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(application).getNextStartedService();
        // Here the first service started must be the order service; unlike the loop in the other
        // test class, nothing is skipped.
        assertEquals(OrderManagerService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(OrderManagerService.class, service).create().startCommand(0, 1);
        OrderRepository orders = RepositoryFactory.createOrderRepository(application);
        // The order must be stored and the activity started before the intent is taken, or
        // getNextStartedActivity would come back empty.
        waitFor(() -> orders.findById(idOrder) != null);
        waitFor(() -> shadowOf(application).peekNextStartedActivity() != null);
        controller.newIntent(shadowOf(application).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        // Read again from the repository, so the result holds the cost the app computed.
        return orders.findById(idOrder);
    }

    private void click(int id, Class<?> next) throws InterruptedException {
        controller.get().findViewById(id).performClick();
        // Polls until the current fragment is an instance of the expected screen class.
        waitFor(() -> next.isInstance(current()));
    }

    private Object current() {
        return controller.get().getCurrentFragment();
    }
}
