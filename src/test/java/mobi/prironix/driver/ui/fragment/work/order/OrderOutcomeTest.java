/*
 * Robolectric tests that end a taken order through pushes from a StandInServer; the push listener
 * collects each push into a list instead of delivering it, so a test first makes the server act
 * and then calls deliverLastPush to broadcast the newest push and drain the main looper. The
 * helpers chain: open creates an order near the registered driver, delivers its order_received
 * push, runs OrderManagerService by hand, feeds the activity it starts into the running
 * MainActivity and taps the first list row. accept builds on open by tapping accept and waiting
 * for a taximeter. Each test ends with the taximeter released, since it outlives the test.
 */
package mobi.prironix.driver.ui.fragment.work.order;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.prironix.common.model.logic.ClientQuitReply;
import mobi.prironix.common.model.logic.OrderType;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.driver.AppTest;
import mobi.prironix.driver.R;
import mobi.prironix.driver.RegisteredDriver;
import mobi.prironix.driver.ServerDriver;
import mobi.prironix.driver.component.taximeter.impl.TaximeterFactory;
import mobi.prironix.driver.repository.OrderRepository;
import mobi.prironix.driver.repository.RepositoryFactory;
import mobi.prironix.driver.service.OrderManagerService;
import mobi.prironix.driver.storage.WorkLocalStore;
import mobi.prironix.driver.ui.activity.MainActivity;
import mobi.prironix.driver.ui.activity.ShowDataActivity;
import mobi.prironix.driver.ui.fragment.work.WorkMapFragment;
import mobi.prironix.stub.server.Push;
import mobi.prironix.stub.server.StandInServer;

import static mobi.prironix.driver.ServerDriver.startedServices;
import static mobi.prironix.driver.ServerDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * How a taken order ends on the server's word. The client cancels the accepted order; the push
 * releases it and shows the "cancelled" screen, which leads back to the map. The driver
 * cancels it from the contacts screen; the server refunds the commission by push. A bid on a
 * concurrent order waits for the client, whose choice arrives by push. The client's pushes
 * during the trip.
 */
public class OrderOutcomeTest extends AppTest {

    /**
     * Filled by the server's push listener in the order the pushes are sent; deliverLastPush
     * removes only from the end, so older pushes stay in the list and are never delivered.
     */
    private final List<Push> pushes = new ArrayList<>();
    private StandInServer server;
    private ActivityController<MainActivity> controller;
    private OrderRepository orders;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        server.pointApp();
        ServerDriver.register(server);
        // Registration runs on the line above, before the listener is set, so only pushes sent
        // from here on are recorded.
        server.setPushListener(pushes::add);
        controller = ServerDriver.startWorkWithService();
        // Polled through findById, where null means the app no longer holds the order.
        orders = RepositoryFactory.createOrderRepository(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
        // The taximeter is process-wide; a trip left running would drop the next test's orders.
        TaximeterFactory.releaseTaximeter();
    }

    @Test
    public void clientCancelShowsCanceledScreenThenMap() throws Exception {
        String idOrder = accept(null);
        // The server cancels the accepted order; deliverLastPush then fails unless the newest push
        // is of type order_canceled.
        server.cancelOrder(idOrder);
        deliverLastPush("order_canceled");

        waitFor(() -> current() instanceof OrderActiveWasCanceledFragment);
        assertTrue(startedServices().contains("mobi.prironix.driver.NOTIFICATION_SOUND_ACTION_ORDER_CLIENT_CANCELED"));
        // Both the taximeter and the stored order must be gone before the refresh button is
        // tapped.
        waitFor(() -> !TaximeterFactory.isTaximeterExists() && orders.findById(idOrder) == null);
        controller.get().findViewById(R.id.btn_refresh).performClick();
        // Runs the fragment transaction the refresh button queued, so the map is current when it
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current() instanceof WorkMapFragment);
    }

    @Test
    public void driverCancelRefusesOnServerAndRefundArrives() throws Exception {
        WorkLocalStore workLocalStore = LocalStoreFactory.getLocalStore(WorkLocalStore.class);
        String idOrder = accept(new BigDecimal(20));
        // The call button starts ShowDataActivity. Robolectric only records the intent, so the
        // screen is built by hand from it on the next line.
        controller.get().findViewById(R.id.btn_call_to_client).performClick();
        Application application = RuntimeEnvironment.getApplication();
        ShowDataActivity contacts = Robolectric.buildActivity(ShowDataActivity.class,
                shadowOf(application).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(contacts.findViewById(R.id.container_contacts));
        contacts.findViewById(R.id.btn_cancel_order).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server pushes before it answers; the screen closes after the answer's snackbar.
        waitFor(() -> !pushes.isEmpty() && contacts.isFinishing());
        waitFor(() -> !TaximeterFactory.isTaximeterExists() && orders.findById(idOrder) == null);
        assertTrue(current() instanceof WorkMapFragment);
        // The commission of 20 was taken when the order was accepted, so 100 - 20 leaves 80.
        // compareTo is used because BigDecimal.equals would also compare scale.
        assertEquals(0, new BigDecimal(80).compareTo(workLocalStore.getBalance()));
        // The refund push returns the 20, so the balance goes back to 80 + 20 = 100.
        deliverLastPush("order_refuse_confirmed");
        assertEquals(0, new BigDecimal(100).compareTo(workLocalStore.getBalance()));
        assertTrue(startedServices().contains("mobi.prironix.driver.NOTIFICATION_SOUND_ACTION_REFUSE_ORDER_CONFIRMED"));
        // The refund also posts a notification under id 13.
        assertNotNull(shadowOf(application.getSystemService(android.app.NotificationManager.class)).getNotification(13));
    }

    @Test
    public void offerAcceptedByClientStartsTrip() throws Exception {
        // A concurrent order is accepted as a bid, so the driver waits for the client instead of
        // going straight to the accepted screen.
        String idOrder = open(OrderType.concurrent, null);
        controller.get().findViewById(R.id.btn_accept).performClick();
        waitFor(() -> current() instanceof State3OrderWaitingForClientAcceptFragment);
        // The waiting screen holds the offer id under the argument "iof", and the server needs
        // that id to settle the offer.
        server.acceptOffer(((State3OrderWaitingForClientAcceptFragment) current()).getArguments().getString("iof"));
        deliverLastPush("order_offer_accepted");
        waitFor(() -> current() instanceof State4OrderAcceptedFragment);
        // Once the client accepts, the taximeter runs on the order that was bid on.
        assertEquals(idOrder, TaximeterFactory.getCurrentTaximeter().getIdOrder());
    }

    @Test
    public void offerRejectedByClientDropsOrder() throws Exception {
        String rejected = open(OrderType.concurrent, null);
        controller.get().findViewById(R.id.btn_accept).performClick();
        waitFor(() -> current() instanceof State3OrderWaitingForClientAcceptFragment);
        server.rejectOffer(((State3OrderWaitingForClientAcceptFragment) current()).getArguments().getString("iof"));
        deliverLastPush("order_offer_rejected");
        // Success means the order has left the repository and the waiting screen has been
        // replaced.
        waitFor(() -> orders.findById(rejected) == null && !(current() instanceof State3OrderWaitingForClientAcceptFragment));
        // A rejected offer must not start a trip.
        assertFalse(TaximeterFactory.isTaximeterExists());
    }

    /** The client's answer to the waiting driver and the client's like each play their sound. */
    @Test
    public void clientReplyAndLikeReachWaitingDriver() throws Exception {
        String idOrder = accept(null);
        controller.get().findViewById(R.id.btn_left_to_client).performClick();
        waitFor(() -> current() instanceof State5OrderTripToClientFragment);
        controller.get().findViewById(R.id.btn_waiting_client).performClick();
        waitFor(() -> current() instanceof State6OrderWaitingClientFragment);
        // The result is dropped so that the exact lists asserted below hold only the sounds
        // started after this point.
        startedServices();
        server.clientReply(idOrder, ClientQuitReply.delay);
        deliverLastPush("client_replied");
        // The delay reply must start exactly one service, its own sound.
        assertEquals(Arrays.asList("mobi.prironix.driver.NOTIFICATION_SOUND_ACTION_ORDER_CLIENT_QUIT_DELAY_ACTION"),
                startedServices());
        server.clientLike(idOrder);
        deliverLastPush("client_liked");
        assertEquals(Arrays.asList("mobi.prironix.driver.NOTIFICATION_SOUND_ACTION_CLIENT_LIKED"), startedServices());
    }

    /** An order near the driver arrives by push and is accepted from its details; returns its id. */
    private String accept(BigDecimal commission) throws InterruptedException {
        // Created as a client order; the commission is passed through, and null means none.
        String idOrder = open(OrderType.client, commission);
        controller.get().findViewById(R.id.btn_accept).performClick();
        waitFor(() -> current() instanceof State4OrderAcceptedFragment);
        waitFor(TaximeterFactory::isTaximeterExists);
        // Drops the services started while receiving and accepting, so each test sees only the
        // ones that follow.
        startedServices();
        return idOrder;
    }

    /** An order near the driver arrives by push, is listed and its details opened; returns its id. */
    private String open(OrderType type, BigDecimal commission) throws InterruptedException {
        // The driver id is looked up by the registered phone, so the order lands near the driver
        // this test signed in.
        String idOrder = server.createOrderNearDriver(server.getDriverId(RegisteredDriver.PHONE), type,
                true, commission, "Olena", "380671234567");
        Application application = RuntimeEnvironment.getApplication();
        deliverLastPush("order_received");
        // Other services, such as sounds, can start before the order service, so the loop skips
        // them until it reaches OrderManagerService.
        Intent service = shadowOf(application).getNextStartedService();
        while (!service.getComponent().getClassName().equals(OrderManagerService.class.getName())) {
            service = shadowOf(application).getNextStartedService();
        }
        // Robolectric does not run services it records, so the order service is created and its
        // start command run by hand.
        Robolectric.buildService(OrderManagerService.class, service).create().startCommand(0, 1);
        // The order service both stores the order and starts an activity; both must have happened
        // before the intent is taken.
        waitFor(() -> orders.findById(idOrder) != null && shadowOf(application).peekNextStartedActivity() != null);
        // Hands the started intent to the MainActivity already running, rather than building a new
        // activity.
        controller.newIntent(shadowOf(application).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) controller.get().findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return idOrder;
    }

    private Object current() {
        return controller.get().getCurrentFragment();
    }

    /**
     * Removes the newest push and checks its type, then broadcasts it as an intent and drains the
     * looper so the receivers have run. An empty list makes remove throw.
     */
    private void deliverLastPush(String type) {
        Application application = RuntimeEnvironment.getApplication();
        Push push = pushes.remove(pushes.size() - 1);
        assertEquals(type, push.getType());
        application.sendBroadcast(push.toIntent(application));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
