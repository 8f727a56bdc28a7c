/*
 * Keeps per-notification sound settings, a custom sound id and an on/off flag, both keyed by the
 * notification tag plus a suffix.
 */
package mobi.prironix.common.storage;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class NotificationLocalStore extends AbstractLocalStore {

    protected static final String SOUND_ENABLE_SUFFIX = "Enable";
    private static final String STORE_NAME = "ntfn_store";
    private static final String CUSTOM_SOUND_SUFFIX = "Custom";

    public NotificationLocalStore(Context context) {
        super(context);
    }

    public void setCustomSound(@NonNull String notificationTag, @NonNull String soundId) {
        // Each key is the tag with a suffix appended, so one file holds the settings of every tag.
        // For example, tag "chat" gives "chatCustom" here and "chatEnable" for the flag.
        prefs.edit().putString(notificationTag + CUSTOM_SOUND_SUFFIX, soundId).apply();
    }

    public @Nullable String getCustomSound(@NonNull String notificationTag) {
        return prefs.getString(notificationTag + CUSTOM_SOUND_SUFFIX, null);
    }

    public void setSoundEnabled(@NonNull String notificationTag, boolean enable) {
        prefs.edit().putBoolean(notificationTag + SOUND_ENABLE_SUFFIX, enable).apply();
    }

    public boolean isSoundEnabled(@NonNull String notificationTag) {
        // Sound stays on by default until it is explicitly disabled.
        return prefs.getBoolean(notificationTag + SOUND_ENABLE_SUFFIX, true);
    }


    @Override
    public @NonNull
    String getStoreName() {
        return STORE_NAME;
    }
}
