/*
 * Runs the balance screen against a StandInServer that adds every push it sends to a list. setUp
 * registers a driver with a balance of 20, launches the app through the splash screen into
 * MainActivity and opens the balance from the drawer header, keeping the activity controller so a
 * later intent can be delivered to the same activity. Both tests read the screen through text. The
 * second test follows the top-up link to the external payment page, then a server-side top-up and
 * the push that reports it.
 */
package mobi.prironix.driver.ui.fragment.work;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.support.design.widget.NavigationView;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.driver.AppTest;
import mobi.prironix.driver.R;
import mobi.prironix.driver.ServerDriver;
import mobi.prironix.driver.storage.WorkLocalStore;
import mobi.prironix.driver.ui.activity.MainActivity;
import mobi.prironix.driver.ui.activity.SplashActivity;
import mobi.prironix.driver.ui.fragment.tool.top_up.TopUpBalanceFragment;
import mobi.prironix.driver.ui.view.NavigationDrawerHeader;
import mobi.prironix.stub.server.Push;
import mobi.prironix.stub.server.StandInServer;

import static mobi.prironix.driver.ServerDriver.startedServices;
import static mobi.prironix.driver.ServerDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The balance screen, opened from the drawer header, warns a driver whose balance is below the
 * daily payment and shows the work days once a refresh brings the server's balance. Its
 * "Top up" link leads to the payment page; the credit arrives by push and reopens the balance.
 */
public class ShowBalanceFragmentTest extends AppTest {

    private final List<Push> pushes = new ArrayList<>();
    private StandInServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private long idDriver;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        server.pointApp();
        // Set before registration, so no push sent during the test is missed; the top-up test
        // takes the latest one from this list.
        server.setPushListener(pushes::add);
        // 20 is below the daily payment of 50 that the top-up screen shows, which is what makes
        // the balance screen warn.
        idDriver = ServerDriver.register(server, new BigDecimal(20));
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash screen's start of MainActivity only happens once the looper runs; that start
        // goes through the application, so its recorded intent is taken from the application
        // shadow.
        shadowOf(Looper.getMainLooper()).idle();
        controller = Robolectric.buildActivity(MainActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        // The controller is kept as well as the activity, so newIntent can later reach this same
        // instance.
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        ((NavigationDrawerHeader) activity.<NavigationView>findViewById(R.id.nav_view).getHeaderView(0))
                .getUvBalance().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getCurrentFragment() instanceof ShowBalanceFragment);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void lowBalanceWarnsAndRefreshShowsWorkDays() throws Exception {
        assertTrue(text(R.id.tv_message), text(R.id.tv_message).contains("20"));
        assertTrue(text(R.id.tv_notes), text(R.id.tv_notes).contains("Your balance is not enough"));

        server.topUpBalance(idDriver, new BigDecimal(130));
        // The balance changes on the server only; the screen can show it only after refresh
        // fetches it.
        activity.getCurrentFragment().getContainer().findViewById(R.id.btn_refresh).performClick();
        // 150 against the daily payment of 50 gives 150 / 50 = 3 working days.
        waitFor(() -> text(R.id.tv_notes).contains("lasts for 3 working days"));
        assertTrue(text(R.id.tv_message).contains("150"));
        // compareTo is used because BigDecimal equals also compares scale, which would fail 150.00
        // against 150.
        assertEquals(0, new BigDecimal(150).compareTo(LocalStoreFactory.getLocalStore(WorkLocalStore.class).getBalance()));
    }

    @Test
    public void topUpOpensPaymentPageAndCreditArrivesByPush() throws Exception {
        TextView notes = activity.getCurrentFragment().getContainer().findViewById(R.id.tv_notes);
        ((Spanned) notes.getText()).getSpans(0, notes.length(), ClickableSpan.class)[0].onClick(notes);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getCurrentFragment() instanceof TopUpBalanceFragment);
        // The daily payment loads asynchronously, so its value is polled before the amount is
        // entered.
        waitFor(() -> text(R.id.uv_daily_payment).contains("50"));

        ((EditText) activity.getCurrentFragment().getContainer().findViewById(R.id.et_amount)).setText("100");
        activity.getCurrentFragment().getContainer().findViewById(R.id.btn_balance_top_up).performClick();
        Application application = RuntimeEnvironment.getApplication();
        // The payment page is started through the application rather than the activity, so its
        // shadow is polled; peek leaves the start in place for the get below.
        waitFor(() -> shadowOf(application).peekNextStartedActivity() != null);
        Intent page = shadowOf(application).getNextStartedActivity();
        Uri url = page.getData();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("payments.example", url.getHost());
        assertEquals("100", url.getQueryParameter("amount"));
        // Only the hash parameter's presence is checked, not its value.
        assertNotNull(url.getQueryParameter("amount-hash"));

        server.topUpBalance(idDriver, new BigDecimal(100));
        // The top-up push is the last one sent, so it is taken from the end of the list.
        Push push = pushes.remove(pushes.size() - 1);
        assertEquals("top_up_balance", push.getType());
        startedServices();
        // Delivers the push to the app as a broadcast; the looper then runs the work it posts.
        application.sendBroadcast(push.toIntent(application));
        shadowOf(Looper.getMainLooper()).idle();
        // The push alone stored 20 + 100 = 120, without any refresh.
        assertEquals(0, new BigDecimal(120).compareTo(LocalStoreFactory.getLocalStore(WorkLocalStore.class).getBalance()));
        assertTrue(startedServices().contains("mobi.prironix.driver.NOTIFICATION_SOUND_ACTION_TOP_UP_BALANCE"));
        assertNotNull(shadowOf((NotificationManager) application.getSystemService(NotificationManager.class)).getNotification(12));
        // Handling the push started MainActivity again; passing that intent to the existing
        // activity through the controller is what reopens the balance screen.
        controller.newIntent(shadowOf(application).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getCurrentFragment() instanceof ShowBalanceFragment);
        // 120 / 50 = 2.4, shown as 2 whole working days.
        assertTrue(text(R.id.tv_notes), text(R.id.tv_notes).contains("lasts for 2 working days"));
    }

    /**
     * Returns the text of a TextView directly, or of the tv_value child of a compound view such as
     * uv_daily_payment; an id missing from the container throws instead of giving an empty string.
     */
    private String text(int id) {
        View view = activity.getCurrentFragment().getContainer().findViewById(id);
        return String.valueOf(((TextView) (view instanceof TextView ? view : view.findViewById(R.id.tv_value))).getText());
    }
}
