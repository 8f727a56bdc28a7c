/*
 * Tracks which one-time help screens may still appear, packing each screen as one bit of a long
 * stored under a single key. A bit reads as set until it is cleared, so each screen shows until
 * its "don't show again" method clears its bit. clearAll resets every flag except the
 * welcome-screen bit.
 */
package mobi.prironix.driver.storage;

import android.content.Context;
import android.support.annotation.NonNull;

import mobi.prironix.common.storage.AbstractLocalStore;

public class QuickHelpLocalStore extends AbstractLocalStore {

    private static final String BIT_STORAGE_01 = "st01";

    private static final long PREF_SHOW_WELCOME_SCREEN = 0x1L;
    private static final long PREF_SHOW_TAXOMETER_AUTO_LAUNCH_INFO_DIALOG = 0x2L;

    private static final String STORE_NAME = "help_store";

    public QuickHelpLocalStore(Context context) {
        super(context);
    }

    public boolean shouldWelcomeScreenBeShown() {
        return (get(BIT_STORAGE_01) & PREF_SHOW_WELCOME_SCREEN) != 0x0;
    }

    public void dontWelcomeScreenShowAgain() {
        put(BIT_STORAGE_01, PREF_SHOW_WELCOME_SCREEN, false);
    }

    public boolean shouldTaximeterAutoLaunchInfoDialogBeShown() {
        return (get(BIT_STORAGE_01) & PREF_SHOW_TAXOMETER_AUTO_LAUNCH_INFO_DIALOG) != 0x0;
    }

    public void dontTaximeterAutoLaunchInfoDialogShowAgain() {
        put(BIT_STORAGE_01, PREF_SHOW_TAXOMETER_AUTO_LAUNCH_INFO_DIALOG, false);
    }

    private long get(String key) {
        // All 64 bits are set by default, so a fresh store reports every screen as still to be
        // shown.
        return prefs.getLong(key, 0xFFFFFFFFFFFFFFFFL);
    }

    private void put(String key, long bit, boolean storageValue) {
        // For example, clearing bit 0x2 from the default turns ...1111 into ...1101, and the other
        // flags keep their values.
        long storage = get(key);
        if (storageValue) {
            storage = storage | bit;
        } else {
            storage = storage & ~bit;
        }
        prefs.edit().putLong(key, storage).apply();
    }

    @Override
    public void clearAll() {
        // The welcome flag is read before the clear and written back after it, so only the other
        // flags return to the all-set default.
        boolean welcomeScreenShown = shouldWelcomeScreenBeShown();
        prefs.edit().clear().apply();
        put(BIT_STORAGE_01, PREF_SHOW_WELCOME_SCREEN, welcomeScreenShown);
    }

    @Override
    public String toString() {
        return BIT_STORAGE_01 + '=' + Long.toBinaryString(get(BIT_STORAGE_01));
    }

    @Override
    @NonNull
    protected String getStoreName() {
        return STORE_NAME;
    }

}
