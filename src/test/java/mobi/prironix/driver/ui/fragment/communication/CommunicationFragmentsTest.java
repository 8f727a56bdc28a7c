package mobi.prironix.driver.ui.fragment.communication;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.driver.AppTest;
import mobi.prironix.driver.R;
import mobi.prironix.driver.ServerDriver;
import mobi.prironix.driver.storage.CommunicationLocalStore;
import mobi.prironix.driver.ui.activity.MainActivity;
import mobi.prironix.driver.ui.fragment.work.WorkStartFragment;
import mobi.prironix.stub.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer's communication screens of a driver the server knows: feedback goes to the server and
 * back to work, share hands the invite texts to the system share sheet, and the service messages
 * are loaded, rendered from Markdown and marked read.
 */
public class CommunicationFragmentsTest extends AppTest {

    private StandInServer server;
    private long idDriver;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        server.pointApp();
        idDriver = ServerDriver.register(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void feedbackIsSentAndTheWorkAreaReturns() throws Exception {
        MainActivity main = open(R.id.nav_feedback);
        ((EditText) main.findViewById(R.id.et_message)).setText("The map froze on the highway");
        main.findViewById(R.id.bt_send).performClick();
        ServerDriver.waitFor(() -> shows(main.getWindow().getDecorView(), main.getString(R.string.tv_message_sent)));
        ServerDriver.waitFor(() -> main.getCurrentFragment() instanceof WorkStartFragment);
    }

    @Test
    public void shareSendsTheDriverAndTheClientInvitesWithTheDriversId() {
        MainActivity main = open(R.id.nav_share);
        main.findViewById(R.id.large_button_action_send_driver_link).performClick();
        assertEquals(main.getString(R.string.txt_share_driver, String.valueOf(idDriver)), sharedText());
        main.findViewById(R.id.large_button_action_send_client_link).performClick();
        assertEquals(main.getString(R.string.txt_share_client, String.valueOf(idDriver)), sharedText());
    }

    @Test
    public void serviceMessagesAreRenderedAndTheUnreadBadgeIsCleared() throws Exception {
        CommunicationLocalStore store = LocalStoreFactory.getLocalStore(CommunicationLocalStore.class);
        store.incrementUnreadServiceMessages();
        MainActivity main = open(R.id.nav_service_messages);
        RecyclerView messages = main.findViewById(R.id.recycler_view);
        ServerDriver.waitFor(() -> messages.getAdapter() != null && store.getUnreadServiceMessages() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        View root = main.getWindow().getDecorView();
        assertTrue(shows(root, main.getString(R.string.service_message_update_description, 1)));
        // The Markdown body is shown as text: emphasis and list marks are rendered, not printed.
        assertTrue(shows(root, "Orders from clients and partners"));
        assertFalse(shows(root, "**1.0**"));
    }

    /** The drawer item of a MainActivity the driver opens. */
    private static MainActivity open(int itemId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    /** The text handed to the share sheet the app started last. */
    private static String sharedText() {
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Whether a text view under view shows text, or text is part of what it shows. */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
