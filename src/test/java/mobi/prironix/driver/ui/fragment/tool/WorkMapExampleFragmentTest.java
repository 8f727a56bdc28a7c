/*
 * Runs the work demo end to end on the device alone and checks each way it can end. Every REST
 * endpoint is pointed at a loopback socket that only counts connections. Each test starts the demo
 * through the shared helpers, then drives the order screens with clicks, swipes and waits. The
 * helpers move Robolectric's main-looper clock in steps while real time passes for EventBus
 * threads. They share the activity and the demo service controller, so startDemo must run before
 * any other helper.
 */
package mobi.prironix.driver.ui.fragment.tool;

import android.app.Activity;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import mobi.prironix.common.model.rest.headers.EndPointHeaders;
import mobi.prironix.common.storage.EndPointsLocalStore;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.ui.fragment.BaseFragment;
import mobi.prironix.driver.AppTest;
import mobi.prironix.driver.R;
import mobi.prironix.driver.RegisteredDriver;
import mobi.prironix.driver.component.taximeter.impl.TaximeterFactory;
import mobi.prironix.driver.service.WorkDemoForegroundService;
import mobi.prironix.driver.storage.WorkLocalStore;
import mobi.prironix.driver.ui.activity.InputValueActivity;
import mobi.prironix.driver.ui.activity.MainActivity;
import mobi.prironix.driver.ui.activity.ShowDataActivity;
import mobi.prironix.driver.ui.fragment.work.WelcomeFragment;
import mobi.prironix.driver.ui.fragment.work.WorkStartFragment;
import mobi.prironix.driver.ui.fragment.work.order.CallToClientFragment;
import mobi.prironix.driver.ui.fragment.work.order.SetClientRatingFragment;
import mobi.prironix.driver.ui.fragment.work.order.State1OrdersActiveListFragment;
import mobi.prironix.driver.ui.fragment.work.order.State2OrderBeforeAcceptFragment;
import mobi.prironix.driver.ui.fragment.work.order.State3OrderWaitingForClientAcceptFragment;
import mobi.prironix.driver.ui.fragment.work.order.State4OrderAcceptedFragment;
import mobi.prironix.driver.ui.fragment.work.order.State5OrderTripToClientFragment;
import mobi.prironix.driver.ui.fragment.work.order.State6OrderWaitingClientFragment;
import mobi.prironix.driver.ui.fragment.work.order.State7OrderActiveFragment;
import mobi.prironix.driver.ui.fragment.work.order.State8OrderResultFragment;
import mobi.prironix.driver.ui.fragment.work.report.TotalCostDetailsFragment;

import static mobi.prironix.driver.RegisteredDriver.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The demo and the order states it runs: test orders go through every state
 * on the device alone, and the demo ends when its order is finished or cancelled, the list runs
 * empty, or its notification is tapped. The service hosts point at a local socket that counts
 * connections, so any REST call shows.
 */
public class WorkMapExampleFragmentTest extends AppTest {

    /**
     * Written by the accepting thread and read by the test thread, hence atomic; it counts each
     * connection accepted by the local socket.
     */
    private final AtomicInteger serverConnections = new AtomicInteger();
    private ServerSocket server;
    private MainActivity activity;
    private ServiceController<WorkDemoForegroundService> demoService;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system choose a free port, and the backlog is 50. Binding to loopback
        // keeps the socket off the network.
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accepting = new Thread(() -> {
            try {
                while (true) {
                    // Each connection is accepted and closed at once, so a client gets no answer
                    // but the attempt is still counted.
                    server.accept().close();
                    serverConnections.incrementAndGet();
                }
            } catch (IOException closed) {
                // the test is over
            }
        });
        // As a daemon thread it cannot keep the JVM alive if the socket is never closed.
        accepting.setDaemon(true);
        accepting.start();
        Map<String, String> endPoints = new HashMap<>();
        // Every endpoint header gets the same local address, so a REST call to any service reaches
        // the counter.
        for (String header : EndPointHeaders.getEndpointHeaderNames()) {
            endPoints.put(header, "http://127.0.0.1:" + server.getLocalPort());
        }
        // Endpoints are stored before any test launches the app, so the app reads the local
        // address from the start.
        LocalStoreFactory.getLocalStore(EndPointsLocalStore.class).setEndPoints(endPoints, false);
    }

    @After
    public void tearDown() throws IOException {
        // Closing the socket makes the blocked accept throw IOException, which ends the accepting
        // thread.
        server.close();
        // Releases the taximeter so the next test does not start with one left over from this
        // test.
        TaximeterFactory.releaseTaximeter();
    }

    @Test
    public void demoRunsATestOrderFromTheListToTheRatingWithoutServer() {
        startDemo();
        // The demo service must be in the foreground with this notification id.
        assertEquals(713, shadowOf(demoService.get()).getLastForegroundNotificationId());
        // The demo list starts with five test orders; the reject test below swipes exactly that
        // many.
        assertEquals(5, orders().getAdapter().getItemCount());

        driveFirstOrderToTheResult();

        click(R.id.uv_to_pay_cost);
        Activity costDetails = follow(ShowDataActivity.class);
        assertTrue(((ShowDataActivity) costDetails).getCurrentFragment() instanceof TotalCostDetailsFragment);
        assertTrue(costDetails.findViewById(R.id.container_to_pay) != null);

        click(R.id.btn_set_client_rating);
        ShowDataActivity rating = (ShowDataActivity) follow(ShowDataActivity.class);
        assertTrue(rating.getCurrentFragment() instanceof SetClientRatingFragment);
        rating.findViewById(R.id.btn_regular_client).performClick();
        // Five seconds of clock let the rating screen run its delayed close before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(rating.isFinishing());

        click(R.id.btn_complete);
        assertDemoEnded();
        // Zero connections proves that the whole run, from list to rating and completion, made no
        // REST call.
        assertEquals(0, serverConnections.get());
    }

    @Test
    public void costCorrectedByHandIsWhatThePassengerPaysAndCannotBeCorrectedAgain() {
        startDemo();
        driveFirstOrderToTheResult();
        click(R.id.bt_edit_to_pay_cost);
        // Robolectric records the request instead of launching it, so the input screen is built
        // from that intent by hand.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Activity input = Robolectric.buildActivity(InputValueActivity.class, request.intent).setup().get();
        ((EditText) input.findViewById(R.id.et_text)).setText("80");
        input.findViewById(R.id.btn_ok).performClick();
        // Hands the input screen's result code and data back to the main activity, as the system
        // would.
        shadowOf(activity).receiveResult(request.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // compareTo ignores scale, so 80 and 80.00 count as equal; equals would treat them as
        // different.
        assertEquals(0, new BigDecimal("80").compareTo(
                TaximeterFactory.getCurrentTaximeter().getCurrentCost().getFinalToPayCost()));
        View result = activity.getCurrentFragment().getView();
        assertTrue(shows(result.findViewById(R.id.uv_to_pay_cost), "80"));
        assertEquals(View.GONE, result.findViewById(R.id.bt_edit_to_pay_cost).getVisibility());
        assertEquals(View.VISIBLE, result.findViewById(R.id.tv_edit_to_pay_cost_notes).getVisibility());
    }

    @Test
    public void concurrentTestOrderIsOfferedFromItsDetailsAndTheOfferWithdrawn() {
        startDemo();
        // Scrolling and idling bind the third row, because findViewHolderForAdapterPosition
        // returns null for a row with no bound view.
        orders().scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idle();
        orders().findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(State2OrderBeforeAcceptFragment.class, activity.getCurrentFragment().getClass());
        TextView offer = activity.getCurrentFragment().getView().findViewById(R.id.btn_accept);
        // For this order the accept button reads as an offer, which sets it apart from the orders
        // accepted by swipe.
        assertEquals(activity.getString(R.string.btn_offer), offer.getText().toString());

        click(R.id.btn_accept);
        waitFor(State3OrderWaitingForClientAcceptFragment.class);
        click(R.id.btn_cancel_offer);
        waitFor(State1OrdersActiveListFragment.class);
        // The adapter can be null while the list screen is rebuilt. Four items means the withdrawn
        // order left the list.
        waitUntil(() -> orders().getAdapter() != null && orders().getAdapter().getItemCount() == 4);
        assertEquals(4, orders().getAdapter().getItemCount());
        assertFalse(TaximeterFactory.isTaximeterExists());
    }

    @Test
    public void rejectingEveryTestOrderEndsTheDemoWithTheRejectSound() {
        startDemo();
        // Every swipe removes the first card, so position 0 is a new order each time, and five
        // swipes empty the list.
        for (int i = 0; i < 5; i++) {
            swipe(0, ItemTouchHelper.LEFT);
        }
        assertDemoEnded();
        int rejectSounds = 0;
        // Drains the queue of started services, counting each intent with the reject-sound action.
        // Each rejected order is expected to add exactly one.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if ("mobi.prironix.driver.NOTIFICATION_SOUND_ACTION_ORDER_REJECTED".equals(started.getAction())) {
                rejectSounds++;
            }
        }
        assertEquals(5, rejectSounds);
    }

    @Test
    public void cancellingTheAcceptedTestOrderEndsTheDemo() {
        startDemo();
        swipe(0, ItemTouchHelper.RIGHT);
        waitFor(State4OrderAcceptedFragment.class);
        click(R.id.btn_call_to_client);
        ShowDataActivity call = (ShowDataActivity) follow(ShowDataActivity.class);
        assertTrue(call.getCurrentFragment() instanceof CallToClientFragment);
        // The first contact row must show the registered driver's phone with a leading plus.
        assertEquals("+" + RegisteredDriver.PHONE,
                ((TextView) ((ViewGroup) call.findViewById(R.id.container_contacts)).getChildAt(0)).getText().toString());

        call.findViewById(R.id.btn_cancel_order).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertDemoEnded();
        assertTrue(call.isFinishing());
    }

    @Test
    public void stopActionOfTheDemoNotificationStopsTheDemo() throws Exception {
        // Starting from the start screen checks the path taken once the welcome screen has been
        // seen.
        startDemo(WorkStartFragment.class);
        Notification notification = shadowOf(demoService.get()).getLastForegroundNotification();
        // Fires the notification's PendingIntent as a tap would; the service should then stop and
        // MainActivity start.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(WorkDemoForegroundService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void paymentTestOrderNeedsBalanceForItsCommission() {
        startDemo();
        LocalStoreFactory.getLocalStore(WorkLocalStore.class).updateBalance(new BigDecimal("6.49"));
        swipe(1, ItemTouchHelper.RIGHT);
        assertTrue(shows(activity.getWindow().getDecorView(),
                activity.getString(R.string.order_accept_failed_payment_required)));
        waitUntil(() -> orders().getAdapter().getItemCount() == 4);
        assertTrue(activity.getCurrentFragment() instanceof State1OrdersActiveListFragment);
        assertFalse(TaximeterFactory.isTaximeterExists());
        Intent sound;
        do {
            sound = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!"mobi.prironix.driver.NOTIFICATION_SOUND_ACTION_LOW_BALANCE".equals(sound.getAction()));
    }

    /** Welcome screen → "Start demo" → confirm; the system starts the demo service it asks for. */
    private void startDemo() {
        startDemo(WelcomeFragment.class);
    }

    /** "Start demo" on the first work screen: the welcome screen, or once seen the start screen. */
    private void startDemo(Class<? extends BaseFragment> workScreen) {
        // Passes true only when the start screen is expected, so the launch below opens on the
        // requested screen.
        RegisteredDriver.store(workScreen == WorkStartFragment.class);
        activity = RegisteredDriver.launch();
        assertEquals(workScreen, activity.getCurrentFragment().getClass());
        // Starting the demo needs a dialog confirmation, handled on the next line.
        click(R.id.bt_start_demo);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The started service is only recorded; the next line creates it and delivers the intent
        // as a start command with flags 0 and start id 1.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(WorkDemoForegroundService.class.getName(), service.getComponent().getClassName());
        demoService = Robolectric.buildService(WorkDemoForegroundService.class, service).create().startCommand(0, 1);
        waitFor(State1OrdersActiveListFragment.class);
    }

    /** Swipe the first card to accept, then the buttons of each state up to the result. */
    private void driveFirstOrderToTheResult() {
        swipe(0, ItemTouchHelper.RIGHT);
        waitFor(State4OrderAcceptedFragment.class);
        // The taximeter must be bound to a local test order, whose id has this prefix, not to a
        // server order.
        assertTrue(TaximeterFactory.getCurrentTaximeter().getIdOrder().startsWith("test-order-"));
        click(R.id.btn_left_to_client);
        waitFor(State5OrderTripToClientFragment.class);
        click(R.id.btn_waiting_client);
        waitFor(State6OrderWaitingClientFragment.class);
        click(R.id.btn_continue);
        waitFor(State7OrderActiveFragment.class);
        click(R.id.btn_finish);
        waitFor(State8OrderResultFragment.class);
    }

    /** The start screen with "demo completed", the demo service stopped (and so destroyed), no taximeter. */
    private void assertDemoEnded() {
        waitFor(WorkStartFragment.class);
        // 200 ms of clock let the demo-completed message appear before it is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(shows(activity.getWindow().getDecorView(),
                activity.getString(R.string.notification_demo_completed_ticker)));
        // Skips services other than the demo's in the stopped queue. If the queue runs out,
        // stopped is null and the assertion below fails.
        Intent stopped;
        do {
            stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        } while (stopped != null && !stopped.getComponent().getClassName().equals(WorkDemoForegroundService.class.getName()));
        assertNotNull(stopped);
        // Robolectric does not destroy a stopped service by itself, so the destroy is done here;
        // only then must the taximeter be gone.
        demoService.destroy();
        assertFalse(TaximeterFactory.isTaximeterExists());
    }

    private RecyclerView orders() {
        // Works only while the current fragment's view holds the list; on other screens it can
        // return null.
        return activity.getCurrentFragment().getView().findViewById(R.id.recycler_view);
    }

    /** What ItemTouchHelper reports when the driver swipes a card. */
    private void swipe(int position, int direction) {
        RecyclerView list = orders();
        ((State1OrdersActiveListFragment) activity.getCurrentFragment())
                .onSwiped(list.findViewHolderForAdapterPosition(position), direction, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Buttons of the order screens accept taps one second after they show. */
    private void click(int id) {
        // 1100 ms on the clock clears the one-second guard with 100 ms to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        activity.getCurrentFragment().getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Activity follow(Class<? extends Activity> type) {
        // Takes the next activity the main activity started, checks its class, and builds it
        // through setup with the same intent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Events of the demo pass through EventBus threads; waits for them in real time, the clock in small steps. */
    private void waitFor(Class<? extends BaseFragment> screen) {
        waitUntil(() -> screen.isInstance(activity.getCurrentFragment()));
        // After the wait, the exact class is compared, so a subclass or a timeout fails here with
        // a clear message.
        assertEquals(screen, activity.getCurrentFragment().getClass());
    }

    private void waitUntil(BooleanSupplier condition) {
        // At most 100 rounds of 30 ms real sleep and 50 ms of clock, about 3 s real and 5 s
        // simulated. When time runs out it returns quietly and the caller's assertion decides.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                // An interrupt is turned into a test failure rather than ignored.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
