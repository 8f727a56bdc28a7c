package mobi.prironix.common.plugin.impl.push.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import mobi.prironix.common.plugin.impl.push.WaitingPushTokenRegistration;
import mobi.prironix.common.service.PushRegistrationService;
import mobi.prironix.common.storage.AccountLocalStore;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.utils.LogUtils;

/**
 * Starts PushRegistrationService and polls AccountLocalStore for the token it stores. The
 * service's own PushTokenRetrievedEvent cannot be read from here (its fields are private), and
 * the store is synchronized for exactly this check.
 */
public class DefaultWaitingPushTokenRegistration implements WaitingPushTokenRegistration {

    private static final String TAG = LogUtils.makeLogTag(DefaultWaitingPushTokenRegistration.class);

    private static final long POLL_INTERVAL_MILLIS = 250;

    private final AccountLocalStore accountLocalStore = LocalStoreFactory.getLocalStore(AccountLocalStore.class);
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Fragment fragment;
    private WaitingPushTokenRegistrationListener listener;
    private long deadline;

    private final Runnable checkToken = new Runnable() {
        @Override
        public void run() {
            if (listener == null) {
                return;
            }
            if (accountLocalStore.isPushTokenPresent()) {
                LogUtils.LOGD(TAG, "Push token registered");
                finish().registrationSuccessful();
            } else if (SystemClock.uptimeMillis() >= deadline) {
                LogUtils.LOGD(TAG, "Push token registration timed out");
                finish().registrationTimedOut();
            } else {
                handler.postDelayed(this, POLL_INTERVAL_MILLIS);
            }
        }
    };

    public DefaultWaitingPushTokenRegistration(Fragment fragment) {
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public Runnable startWaiting(@NonNull WaitingPushTokenRegistrationListener listener, int timeoutSeconds) {
        this.listener = listener;
        Context context = fragment.getContext().getApplicationContext();
        // The service does nothing when a token is already stored, so starting it again is harmless.
        PushRegistrationService.startService(context, null, null);
        deadline = SystemClock.uptimeMillis() + timeoutSeconds * 1000L;
        handler.removeCallbacks(checkToken);
        handler.postDelayed(checkToken, POLL_INTERVAL_MILLIS);
        return this::cancel;
    }

    /**
     * Stops the wait and hands back the listener to call, so that it is called once only.
     */
    private WaitingPushTokenRegistrationListener finish() {
        WaitingPushTokenRegistrationListener result = listener;
        cancel();
        return result;
    }

    private void cancel() {
        handler.removeCallbacks(checkToken);
        listener = null;
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        return false;
    }

    @Override
    public void onDestroy() {
        cancel();
        fragment = null;
    }
}
