/*
 * Plays a one-off notification sound or vibration as a short-lived foreground service and stops
 * itself once playback is over. startService resolves the action to a NotificationSound and starts
 * the service only when that sound exists and is enabled. onCreate promotes the service to
 * foreground, and onStartCommand lazily builds the player and hands the sound to
 * tryPlayNotificationSound. That method picks sound, vibration or nothing from the ringer mode and
 * arms a monitor that checks every three seconds and calls stopSelf once the player is idle.
 * onDestroy shuts the monitor down and releases the player, and playback errors are reported and
 * also end the service.
 */
package mobi.prironix.driver.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;
import android.support.annotation.NonNull;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import mobi.prironix.common.component.SoundNotificationPlayer;
import mobi.prironix.common.component.Vibrator;
import mobi.prironix.common.component.impl.DefaultSoundNotificationPlayer;
import mobi.prironix.common.component.impl.DefaultVibrator;
import mobi.prironix.common.model.PrironixException;
import mobi.prironix.common.model.notification.NotificationSound;
import mobi.prironix.common.model.notification.NotificationSoundFactory;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.storage.NotificationLocalStore;
import mobi.prironix.common.utils.AndroidUtils;
import mobi.prironix.common.utils.CrashlyticsUtils;
import mobi.prironix.common.utils.LogUtils;
import mobi.prironix.driver.model.Constants;
import mobi.prironix.driver.model.NotificationsId;
import mobi.prironix.driver.ui.NotificationFactory;

public class NotificationSoundService extends Service implements SoundNotificationPlayer.OnSoundNotificationPlayerListener {

    /**
     * Used both as the delay before the first idle check and as the interval between later checks;
     * scheduleAtFixedRate reads it in seconds.
     */
    private static final int SERVICE_STOP_SERVICE_CHECK_PERIOD = 3; //in sec

    private static final String TAG = LogUtils.makeLogTag(NotificationSoundService.class);
    /**
     * Replaced by each accepted play request; the periodic task on its single thread is what ends
     * the service after playback.
     */
    private ScheduledExecutorService stopServiceAfterPlayCompletedMonitor;

    private final NotificationLocalStore notificationLocalStore;
    /**
     * Built on the first valid start command and reused by later ones until onDestroy releases it;
     * this service is registered as its listener.
     */
    private SoundNotificationPlayer soundNotificationPlayer;

    public NotificationSoundService() {
        this.notificationLocalStore = LocalStoreFactory.getLocalStore(NotificationLocalStore.class);
    }

    /**
     * The enabled check runs here so that a disabled sound never starts the service. On Android
     * 8.0 and higher startForegroundService is used, which is why onCreate must call
     * startForeground straight away.
     */
    public static void startService(Context context, String action) {
        NotificationSound notificationSound = NotificationSoundFactory.getNotificationSound(action);
        if (notificationSound != null && notificationSound.isSoundEnabled(LocalStoreFactory.getLocalStore(NotificationLocalStore.class))) {
            Intent intent = new Intent(context, NotificationSoundService.class);
            intent.setAction(action);
            if (AndroidUtils.isAndroid_8_0_OrHigher()) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } else {
            LogUtils.LOGI(TAG, "Notification sound disabled or not configured: %s", action);
        }
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, NotificationSoundService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // startForeground runs before any start command is handled, so the foreground requirement
        // is met even when the action turns out to be unknown and the service stops at once.
        Notification notification = NotificationFactory.createPlaySoundNotification(this, Constants.DEFAULT_NOTIFICATION_CHANNEL_ID);
        startForeground(NotificationsId.PLAY_SOUND_NOTIFICATION_ID, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            NotificationSound notificationSound = NotificationSoundFactory.getNotificationSound(action);
            if (notificationSound != null) {
                LogUtils.LOGI(TAG, "Play notification sound action: %s", action);

                // One player serves every start command of this instance, so a second action that
                // arrives while a sound plays reuses the same player.
                if (soundNotificationPlayer == null) {
                    //initialize
                    soundNotificationPlayer = createSoundNotificationPlayer();
                }

                tryPlayNotificationSound(notificationSound);
            } else {
                LogUtils.LOGE(TAG, "Notification sound action not defined: %s", action);
                stopSelf();
            }

        } else {
            LogUtils.LOGE(TAG, "Notification sound intent is null");
            stopSelf();
        }

        // A service killed by the system is not recreated unless start intents are still pending.
        return START_NOT_STICKY;
    }

    /**
     * Replacing the monitor on each call restarts the countdown. For example, a second sound at
     * second 2 moves the first idle check from second 3 to second 5.
     */
    private void startStopServiceHandler() {
        //drop the monitor of a previous start before replacing it
        if (stopServiceAfterPlayCompletedMonitor != null) {
            stopServiceAfterPlayCompletedMonitor.shutdownNow();
        }
        stopServiceAfterPlayCompletedMonitor = Executors.newSingleThreadScheduledExecutor(
                command -> new Thread(command, "NotificationSoundServiceMonitor"));
        stopServiceAfterPlayCompletedMonitor.scheduleAtFixedRate(this::checkForStopService,
                SERVICE_STOP_SERVICE_CHECK_PERIOD, SERVICE_STOP_SERVICE_CHECK_PERIOD, TimeUnit.SECONDS);
    }

    /**
     * Runs on the monitor thread. It reads the field once into a local so that the null check and
     * isPlaying use the same player even if onDestroy clears the field meanwhile.
     */
    private void checkForStopService() {
        SoundNotificationPlayer player = this.soundNotificationPlayer;
        // In vibrate mode nothing is played, so the first check at three seconds normally ends the
        // service after the one-second vibration.
        if (player == null || !player.isPlaying()) {
            stopSelf();
        }
    }

    /**
     * The enabled flag is checked again against this service's store. A normal ringer plays the
     * sound, with optional vibration; a vibrate ringer only vibrates; any other mode, or a
     * disabled sound, stops the service.
     */
    private void tryPlayNotificationSound(NotificationSound notificationSound) {
        if (notificationSound.isSoundEnabled(notificationLocalStore)) {
            int ringerMode = getCurrentRingerMode();
            if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                //will be stopped after play completed
                startStopServiceHandler();

                if (notificationSound.isForceVibrateEnabled()) {
                    Vibrator vibrator = createVibrator();
                    vibrator.vibrate(1, TimeUnit.SECONDS);
                }

                // Stopping a sound that is still in progress lets the newest action replace it
                // instead of playing over it.
                if (soundNotificationPlayer.isPlaying()) {
                    soundNotificationPlayer.stop();
                }

                //play notification
                soundNotificationPlayer.play(notificationSound);

            } else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                //will be stopped after play completed
                startStopServiceHandler();

                Vibrator vibrator = createVibrator();
                vibrator.vibrate(1, TimeUnit.SECONDS);
            } else {
                LogUtils.LOGI(TAG, String.format("Ringer mode is silent: %s. Sound notification %s ignored", ringerMode, notificationSound.getAction()));
                stopSelf();
            }
        } else {
            LogUtils.LOGE(TAG, "Notification disabled: %s", notificationSound.getAction());
            stopSelf();
        }
    }

    private int getCurrentRingerMode() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Without an AudioManager the ringer is treated as normal, so the sound is still
        // attempted.
        return am != null ? am.getRingerMode() : AudioManager.RINGER_MODE_NORMAL;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The monitor is shut down first so its task can no longer call stopSelf on a destroyed
        // service.
        if (stopServiceAfterPlayCompletedMonitor != null) {
            stopServiceAfterPlayCompletedMonitor.shutdownNow();
            stopServiceAfterPlayCompletedMonitor = null;
        }

        // The player's resources are freed and the field is cleared, so nothing keeps using a
        // released player.
        if (soundNotificationPlayer != null) {
            soundNotificationPlayer.release();
            soundNotificationPlayer = null;
        }

        stopForeground(true);

        LogUtils.LOGI(TAG, "NotificationSoundService destroyed");
    }

    /**
     * Takes no action; the monitor still stops the service once the player reports that it is not
     * playing.
     */
    @Override
    public void onPlaySoundDisabled(@NonNull NotificationSound notificationSound, int ringerMode) {

    }

    @Override
    public void onPlaySoundError(@NonNull NotificationSound notificationSound, @NonNull SoundNotificationPlayer.PlaySoundErrorType errorType, @NonNull Exception e) {
        // The cause is wrapped so that the non-fatal report names the failing action and keeps the
        // original stack trace.
        CrashlyticsUtils.logNonFatalException(
                new PrironixException("Can't play sound " + notificationSound.getAction() + ": " + e.getMessage(), e));

        //stop service
        stopSelf();
    }

    /**
     * Both factory methods are protected so a subclass can supply other implementations; the
     * player receives this service both as its context and as its listener.
     */
    protected SoundNotificationPlayer createSoundNotificationPlayer() {
        return new DefaultSoundNotificationPlayer(this, this);
    }

    protected Vibrator createVibrator() {
        return new DefaultVibrator(this);
    }
}
