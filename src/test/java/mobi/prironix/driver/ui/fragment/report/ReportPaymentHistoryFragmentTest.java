/*
 * Checks the payment-history list reached from the work map's balance after a driver registered
 * with a balance of 100 starts work. The test waits for work to be active, taps the balance, then
 * taps the message in the balance fragment. It then builds ShowDataActivity from the intent that
 * click started. The helpers bind rows off-screen through the adapter, so each row is checked
 * without scrolling the RecyclerView.
 */
package mobi.prironix.driver.ui.fragment.report;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.driver.AppTest;
import mobi.prironix.driver.R;
import mobi.prironix.driver.ServerDriver;
import mobi.prironix.driver.storage.WorkLocalStore;
import mobi.prironix.driver.ui.activity.MainActivity;
import mobi.prironix.driver.ui.activity.ShowDataActivity;
import mobi.prironix.driver.ui.fragment.work.ShowBalanceFragment;
import mobi.prironix.stub.server.StandInServer;

import static mobi.prironix.driver.ServerDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A top-up and then the daily payment of a started shift reach the payment history, opened
 * from the balance the work map shows, as one newest-first list under the current balance.
 */
public class ReportPaymentHistoryFragmentTest extends AppTest {

    /**
     * Started by the test method itself and stopped in tearDown.
     */
    private StandInServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void topUpAndDailyPaymentAreListedNewestFirst() throws Exception {
        server = StandInServer.start();
        server.pointApp();
        // The 100 registered here is the amount the top-up row is later expected to show.
        ServerDriver.register(server, new BigDecimal(100));
        MainActivity activity = ServerDriver.launchAndStartWork().get();
        // The history is opened only after work is active, so the started shift's daily payment
        // can be among the listed rows.
        waitFor(LocalStoreFactory.getLocalStore(WorkLocalStore.class)::isWorkActive);
        activity.findViewById(R.id.tv_balance).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getCurrentFragment() instanceof ShowBalanceFragment);
        activity.getCurrentFragment().getContainer().findViewById(R.id.tv_message).performClick();

        // The click only records the started intent; building ShowDataActivity from that intent
        // lets its extras choose the history content.
        ShowDataActivity history = Robolectric.buildActivity(ShowDataActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        RecyclerView list = history.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null);
        // Four rows: a top container, the daily payment, the top-up and a bottom container. Newest
        // first puts the payment (50) above the earlier top-up (100).
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(list, 0, R.id.vg_top_container));
        assertEquals(View.VISIBLE, row(list, 1, R.id.vg_daily_payment));
        // Matched with contains, since the shown text may carry formatting around the number.
        assertTrue(amount(list, 1, R.id.uv_daily_payment).contains("50"));
        assertEquals(View.VISIBLE, row(list, 2, R.id.vg_interkassa));
        assertTrue(amount(list, 2, R.id.uv_top_up_amount).contains("100"));
        assertEquals(View.VISIBLE, row(list, 3, R.id.vg_bottom_container));
    }

    /** The row at the position as the list binds it when scrolled there. */
    @SuppressWarnings("unchecked")
    private static View bind(RecyclerView list, int position) {
        // Creates a new holder of the position's view type and binds it, so any position can be
        // inspected whether or not the RecyclerView has laid it out.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * The kind of each row is read from which of its groups is VISIBLE.
     */
    private static int row(RecyclerView list, int position, int id) {
        return bind(list, position).findViewById(id).getVisibility();
    }

    /**
     * Reads tv_value inside the given amount view; each call binds a new holder for the row.
     */
    private static String amount(RecyclerView list, int position, int id) {
        return String.valueOf(((TextView) bind(list, position).findViewById(id).findViewById(R.id.tv_value)).getText());
    }
}
