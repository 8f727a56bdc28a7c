/*
 * Describes a sound bound to an action string: its enabled flag and custom file are read from a
 * NotificationLocalStore, and a raw resource serves as the default media.
 */
package mobi.prironix.common.model.notification;

import android.support.annotation.RawRes;

import mobi.prironix.common.storage.NotificationLocalStore;

public interface NotificationSound {

    boolean isSoundEnabled(NotificationLocalStore settings);

    String getCustomMediaFile(NotificationLocalStore settings);

    @RawRes
    int getDefaultRawMediaResource();

    /**
     * Vibration is off unless an implementation overrides this.
     */
    default boolean isForceVibrateEnabled() {
        return false;
    }

    String getAction();
}
