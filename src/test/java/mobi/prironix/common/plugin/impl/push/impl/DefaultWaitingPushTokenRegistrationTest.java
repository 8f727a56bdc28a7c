/*
 * Hosts the waiting plugin made by PluginFactory in a bare BaseFragment and moves the main
 * looper's clock forward with idleFor. startWaiting with a 5-second limit must start
 * PushRegistrationService and then report one outcome only: success once a token is stored in
 * AccountLocalStore, or a timeout once the 5 seconds have passed.
 */
package mobi.prironix.common.plugin.impl.push.impl;

import mobi.prironix.driver.AppTest;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.prironix.common.plugin.PluginFactory;
import mobi.prironix.common.plugin.impl.push.WaitingPushTokenRegistration;
import mobi.prironix.common.service.PushRegistrationService;
import mobi.prironix.common.storage.AccountLocalStore;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.ui.fragment.BaseFragment;
import mobi.prironix.driver.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Login and sign-up wait for the push token: the wait starts the registration service and ends
 * when the token is stored, or when the time the screen gives runs out.
 */
public class DefaultWaitingPushTokenRegistrationTest extends AppTest {

    /**
     * A bare screen to hold the plugin, as Login and SignUp9 hold it.
     */
    public static class HostFragment extends BaseFragment {
        @Override
        protected int getLayoutId() {
            return R.layout.fragment_empty;
        }
    }

    /**
     * Outcomes in order; comparing whole lists also proves that no second outcome arrived.
     */
    private final List<String> calls = new ArrayList<>();
    private final WaitingPushTokenRegistration.WaitingPushTokenRegistrationListener listener =
            new WaitingPushTokenRegistration.WaitingPushTokenRegistrationListener() {
                @Override
                public void registrationSuccessful() {
                    calls.add("successful");
                }

                @Override
                public void registrationTimedOut() {
                    calls.add("timedOut");
                }
            };

    private BaseFragment fragment;

    @Before
    public void setUp() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        fragment = new HostFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();
    }

    @Test
    public void waitEndsWhenTheTokenIsStored() {
        PluginFactory.createWaitingPushTokenRegistration(fragment).startWaiting(listener, 5);
        // The service start is already recorded when startWaiting returns, before the looper runs.
        assertEquals(PushRegistrationService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // At 2 seconds, well inside the limit, nothing is reported.
        idle(2);
        assertEquals(Collections.emptyList(), calls);
        // Stored at 2 seconds; success is reported within the next second, at 3.
        LocalStoreFactory.getLocalStore(AccountLocalStore.class).setPushToken("token-1");
        idle(1);
        assertEquals(Collections.singletonList("successful"), calls);
        // Ten more seconds, far past the 5-second limit, still leave one entry: no timeout follows
        // a success.
        idle(10);
        assertEquals(Collections.singletonList("successful"), calls);
    }

    @Test
    public void waitEndsByTimeoutWithoutToken() {
        PluginFactory.createWaitingPushTokenRegistration(fragment).startWaiting(listener, 5);

        // Nothing at 4 seconds and a timeout by 6, so with a limit of 5 the timeout falls between
        // the two.
        idle(4);
        assertEquals(Collections.emptyList(), calls);
        idle(2);
        assertEquals(Collections.singletonList("timedOut"), calls);
    }

    /**
     * idleFor moves the looper's clock ahead and runs the delayed messages that fall due in that
     * span.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
