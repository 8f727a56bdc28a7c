package mobi.prironix.common.ui.listener;

import mobi.prironix.common.model.notification.NotificationSound;

/**
 * Callback that receives a notification sound to play.
 */
public interface OnPlaySoundNotificationListener {
    void onPlay(final NotificationSound sound);
}
