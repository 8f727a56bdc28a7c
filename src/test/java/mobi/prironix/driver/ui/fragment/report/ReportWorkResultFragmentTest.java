package mobi.prironix.driver.ui.fragment.report;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.driver.AppTest;
import mobi.prironix.driver.R;
import mobi.prironix.driver.ServerDriver;
import mobi.prironix.driver.model.repository.TotalWorkOrders;
import mobi.prironix.driver.repository.OrderHistoryRepository;
import mobi.prironix.driver.repository.RepositoryFactory;
import mobi.prironix.driver.storage.WorkLocalStore;
import mobi.prironix.driver.ui.activity.MainActivity;
import mobi.prironix.driver.ui.activity.ShowDataActivity;
import mobi.prironix.driver.ui.fragment.tool.OrderHistoryFragment;
import mobi.prironix.stub.server.Push;
import mobi.prironix.stub.server.StandInServer;

import static mobi.prironix.driver.ServerDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * After a payment order (commission 20) is driven to completion and the shift stopped, the
 * report counts it from the order history: its cost, the commission plus the daily payment (50),
 * and the profit left. The report's order figure opens the session's order list, where a
 * swiped-away order is deleted from the history once confirmed.
 */
public class ReportWorkResultFragmentTest extends AppTest {

    /**
     * Filled by the server's push listener and handed to the helper that drives the order.
     */
    private final List<Push> pushes = new ArrayList<>();
    private StandInServer server;
    private ActivityController<MainActivity> controller;
    /**
     * Id of the completed order, later used to confirm its deletion reached the history
     * repository.
     */
    private String idOrder;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        server.pointApp();
        server.setPushListener(pushes::add);
        ServerDriver.register(server);
        controller = ServerDriver.startWorkWithService();
        idOrder = ServerDriver.completePaymentOrderAndStopWork(server, pushes, controller);
        // An empty order count means the report is not filled yet, so both tests start reading
        // figures only after this wait.
        waitFor(() -> !value(R.id.tv_order_count).isEmpty());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void reportCountsCompletedOrderWithCommissionAndDailyPayment() {
        // Totals computed from the order history up to the session end kept in WorkLocalStore,
        // used as the expected cost.
        TotalWorkOrders history = RepositoryFactory.createOrderHistoryRepository(RuntimeEnvironment.getApplication())
                .getTotalWorkOrders(LocalStoreFactory.getLocalStore(WorkLocalStore.class).getEndSessionAsISO8601String());
        assertEquals("1", value(R.id.tv_order_count));
        BigDecimal cost = number(R.id.uv_total_cost);
        assertEquals(0, history.getTotalCost().compareTo(cost));
        // 70 is the commission of 20 plus the daily payment of 50.
        assertEquals(0, new BigDecimal(70).compareTo(number(R.id.uv_total_commission)));
        // Expected profit is cost minus 70 minus maintenance, fuel and taxes, each read back from
        // the screen. For example, a cost of 200 with the other three at zero gives 130.
        BigDecimal profit = cost.subtract(new BigDecimal(70)).subtract(number(R.id.uv_maintenance_cost))
                .subtract(number(R.id.uv_fuel_expenses)).subtract(number(R.id.uv_taxes));
        // On failure the message shows the expected profit next to the displayed profit and taxes.
        // compareTo ignores scale, so 130 and 130.00 count as equal.
        assertEquals(profit + " " + value(R.id.uv_profit) + value(R.id.uv_taxes), 0, profit.compareTo(number(R.id.uv_profit)));
    }

    @Test
    public void orderListFromReportDeletesSwipedOrderOnConfirm() throws Exception {
        // The report's order count starts the session's order list as a separate activity, which
        // is rebuilt below from the recorded intent.
        controller.get().findViewById(R.id.tv_order_count).performClick();
        Application application = RuntimeEnvironment.getApplication();
        ShowDataActivity list = Robolectric.buildActivity(ShowDataActivity.class,
                shadowOf(application).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        OrderHistoryFragment fragment = (OrderHistoryFragment) list.getCurrentFragment();
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        // The list is read from the order history in the background.
        waitFor(() -> recycler.getAdapter() != null);
        assertEquals(1, recycler.getAdapter().getItemCount());

        // Calls the fragment's swipe callback directly instead of simulating a gesture; the
        // deletion then waits on the confirmation dialog.
        fragment.onSwiped(recycler.findViewHolderForAdapterPosition(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With its only row deleted, the list shows its empty container.
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_container).getVisibility());
        OrderHistoryRepository history = RepositoryFactory.createOrderHistoryRepository(application);
        // Polled rather than checked at once, so a repository deletion that finishes after the
        // screen updates still passes.
        waitFor(() -> !history.contains(idOrder));
    }

    private Object current() {
        return controller.get().getCurrentFragment();
    }

    /**
     * Uses the view itself when it is a TextView, otherwise its tv_value child; a view with
     * neither makes the cast fail.
     */
    private String value(int id) {
        View view = controller.get().getCurrentFragment().getContainer().findViewById(id);
        return String.valueOf(((TextView) (view instanceof TextView ? view : view.findViewById(R.id.tv_value))).getText());
    }

    /**
     * Turns shown text into a BigDecimal: a comma becomes a dot, and all characters but digits,
     * dots and minus are dropped, so "12,50 UAH" gives 12.50. A lone "-" is read as zero.
     */
    private BigDecimal number(int id) {
        String text = value(id).replace(',', '.').replaceAll("[^0-9.-]", "");
        return text.equals("-") ? BigDecimal.ZERO : new BigDecimal(text);
    }
}
