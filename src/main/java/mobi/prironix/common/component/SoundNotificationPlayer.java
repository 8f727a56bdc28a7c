/*
 * Contract for playing, stopping, checking and releasing notification sounds, with an error-type
 * enum and a listener for disabled, failed and completed playback. Only the completion callback
 * has a body, which logs the sound's action when debug logging is on.
 */
package mobi.prironix.common.component;

import android.support.annotation.NonNull;

import mobi.prironix.common.model.notification.NotificationSound;
import mobi.prironix.common.utils.LogUtils;

public interface SoundNotificationPlayer {

    void play(@NonNull final NotificationSound notificationSound);

    void stop();

    boolean isPlaying();

    void release();

    enum PlaySoundErrorType {
        player,
        custom,
        raw;

        /**
         * True only for custom; player and raw errors return false.
         */
        public boolean isCustomSoundError() {
            return this == custom;
        }
    }


    interface OnSoundNotificationPlayerListener {

        void onPlaySoundDisabled(@NonNull final NotificationSound soundDisabled, int disableReason);

        void onPlaySoundError(@NonNull final NotificationSound soundError,
                              @NonNull final PlaySoundErrorType errorType, @NonNull final Exception exception);

        /**
         * Implementers that don't override this get a debug log line and nothing else.
         */
        default void onPlaySoundCompleted(@NonNull final NotificationSound notificationSound) {
            if (LogUtils.isDebugEnabled()) {
                LogUtils.LOGD(LogUtils.makeLogTag(getClass()), "Notification sound completed: %s", notificationSound.getAction());
            }
        }

    }
}
