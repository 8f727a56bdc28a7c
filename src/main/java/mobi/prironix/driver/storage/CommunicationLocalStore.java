/*
 * Counts unread service messages in preferences. Each increment reads the current count and writes
 * it plus one. Reading all messages removes the key, so the getter falls back to 0.
 */
package mobi.prironix.driver.storage;

import android.content.Context;
import android.support.annotation.NonNull;

import mobi.prironix.common.storage.AbstractLocalStore;

public class CommunicationLocalStore extends AbstractLocalStore {

    private static final String STORE_NAME = "com_store";

    private static final String PREF_UNREAD_SERVICE_MESSAGES = "un_mes_cnt";

    public CommunicationLocalStore(Context context) {
        super(context);
    }

    public void incrementUnreadServiceMessages() {
        int cnt = getUnreadServiceMessages();
        // For example, a stored 2 becomes 3; with no key, the count starts from the default 0 and
        // becomes 1.
        prefs.edit().putInt(PREF_UNREAD_SERVICE_MESSAGES, cnt + 1).apply();
    }

    public int getUnreadServiceMessages() {
        return prefs.getInt(PREF_UNREAD_SERVICE_MESSAGES, 0);
    }

    public void readAllServiceMessages() {
        prefs.edit().remove(PREF_UNREAD_SERVICE_MESSAGES).apply();
    }

    @Override
    @NonNull
    protected String getStoreName() {
        return STORE_NAME;
    }

}
