/*
 * Launches the app as a stored driver, lets a second of main-looper time pass, then walks the
 * window's views for the tap-target prompt and checks that the store no longer asks for the
 * welcome screen.
 */
package mobi.prironix.driver.ui.fragment.work;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

import java.time.Duration;

import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.driver.AppTest;
import mobi.prironix.driver.RegisteredDriver;
import mobi.prironix.driver.storage.QuickHelpLocalStore;
import mobi.prironix.driver.ui.activity.MainActivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * On the first entry the welcome screen starts the tap-target tour by itself, once.
 */
public class WelcomeFragmentTest extends AppTest {

    @Test
    public void firstEntryStartsTheTourOnce() {
        RegisteredDriver.store(false);
        MainActivity activity = RegisteredDriver.launch();
        // Runs a second of scheduled main-looper work so delayed posts, such as the one starting
        // the tour, have fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(activity.getCurrentFragment() instanceof WelcomeFragment);
        assertTrue(hasPrompt(activity.getWindow().getDecorView()));
        // Cleared on the first show, which is what keeps the tour from starting again.
        assertFalse(LocalStoreFactory.getLocalStore(QuickHelpLocalStore.class).shouldWelcomeScreenBeShown());
    }

    /**
     * Depth-first search of the view tree for any nested class of the library's
     * MaterialTapTargetPrompt; it returns on the first match.
     */
    private static boolean hasPrompt(View view) {
        if (view.getClass().getName().startsWith("uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt$")) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasPrompt(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
