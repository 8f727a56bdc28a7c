/*
 * Extends a notification sound with string-resource labels for display and with setters that write
 * its enabled flag and custom media file into a NotificationLocalStore.
 */
package mobi.prironix.common.model.notification;

import android.support.annotation.StringRes;

import mobi.prironix.common.storage.NotificationLocalStore;

public interface EditableNotificationSound extends NotificationSound {

    @StringRes
    int getName();

    @StringRes
    int getGroupName();

    void setSoundEnabled(NotificationLocalStore settings, boolean val);

    void setCustomMediaFile(NotificationLocalStore settings, String custom);

}
