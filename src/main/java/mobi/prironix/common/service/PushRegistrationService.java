/*
 * Obtains a Pushy push token once and saves it in AccountLocalStore, retrying with growing delays
 * when registration fails. The service registers itself on the default EventBus and drives itself
 * with two events. A RetrievePushTokenEvent runs the registration on a background thread. Its
 * result comes back as a PushTokenRetrievedEvent on the main thread, which either stops the
 * service or schedules the next attempt. The attempt index travels inside the events rather than
 * in a field. LocalStoreFactory must be configured before the service is created, because the
 * store is looked up in a field initializer.
 */
package mobi.prironix.common.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import me.pushy.sdk.Pushy;
import me.pushy.sdk.config.PushyStorage;

import mobi.prironix.common.model.PrironixException;
import mobi.prironix.common.storage.AccountLocalStore;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.utils.CrashlyticsUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static mobi.prironix.common.utils.LogUtils.LOGD;
import static mobi.prironix.common.utils.LogUtils.LOGE;
import static mobi.prironix.common.utils.LogUtils.LOGI;
import static mobi.prironix.common.utils.LogUtils.makeLogTag;

public class PushRegistrationService extends Service {
    private static final String TAG = makeLogTag(PushRegistrationService.class);
    /**
     * Delay before each retry, indexed by the failed attempt's index plus one. The first failure
     * waits 1000 ms, the second 1000, the third 2000, and so on up to 15000. With eight entries,
     * at most eight registration attempts run before the service gives up.
     */
    private final int[] tryCountTimeoutsInMillis = new int[]{500, 1000, 1000, 2000, 2000, 5000, 10_000, 15_000};

    private final EventBus eventBus = EventBus.getDefault();
    private final AccountLocalStore accountLocalStore = LocalStoreFactory.getLocalStore(AccountLocalStore.class);

    public static void startService(@NonNull Context context, @Nullable String apiKey, @Nullable String env) {
        String externalSharedStorage = PushyStorage.EXTERNAL_STORAGE_DIRECTORY;
        LOGD("Pushy", "External shared storage: %s", externalSharedStorage);

        context.startService(new Intent(context, PushRegistrationService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration must come before the first post in onStartCommand, which Android calls
        // after onCreate; otherwise the service would not receive its own events.
        eventBus.register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A token stored earlier leaves nothing to do, so the service stops without asking to be
        // restarted.
        if (accountLocalStore.isPushTokenPresent()) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // START_STICKY lets the system recreate a killed service, and the new start command begins
        // again from attempt 0.
        eventBus.post(new RetrievePushTokenEvent(0));
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * ASYNC keeps Pushy.register, a blocking call, off the main thread. Any Throwable becomes a
     * failed result that already carries the next attempt's index.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(RetrievePushTokenEvent event) {
        try {
            String token = Pushy.register(getApplicationContext());
            // The token is saved before the success event is posted, so it is stored by the time
            // the service stops.
            accountLocalStore.setPushToken(token);
            LOGI(TAG, "Received new Pushy token: %s", token);
            eventBus.post(new PushTokenRetrievedEvent(0, true));
        } catch (Throwable ec) {
            LOGE(TAG, "Can't register device", ec);
            CrashlyticsUtils.logNonFatalException(ec);
            eventBus.post(new PushTokenRetrievedEvent(event.tryCountIndex + 1, false));
        }
    }

    /**
     * MAIN_ORDERED delivers on the main thread, whose Looper the Handler below needs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(PushTokenRetrievedEvent event) {
        if (event.success) {
            stopSelf();
            return;
        }

        // An index past the end of the delay table ends retrying. Otherwise the same index is
        // posted again after the delay, and the async handler increments it on the next failure.
        if (event.tryCountIndex < tryCountTimeoutsInMillis.length) {
            // Handler() binds to the current thread's Looper, which is the main one here.
            new Handler().postDelayed(() -> eventBus.post(new RetrievePushTokenEvent(event.tryCountIndex)),
                    tryCountTimeoutsInMillis[event.tryCountIndex]);
        } else {
            LOGE(TAG, "Can't register device push token");
            CrashlyticsUtils.logNonFatalException(new PrironixException("Can't register device push token"));
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from holding this destroyed instance and delivering events
        // to it.
        eventBus.unregister(this);
    }

    /**
     * Outcome of one attempt; on failure, tryCountIndex already names the next attempt.
     */
    public static final class PushTokenRetrievedEvent {
        private final int tryCountIndex;
        private final boolean success;

        private PushTokenRetrievedEvent(int tryCountIndex, boolean success) {
            this.tryCountIndex = tryCountIndex;
            this.success = success;
        }
    }

    /**
     * Asks for attempt number tryCountIndex; both events have private constructors, so only this
     * service creates them.
     */
    public static final class RetrievePushTokenEvent {
        private final int tryCountIndex;

        private RetrievePushTokenEvent(int tryCountIndex) {
            this.tryCountIndex = tryCountIndex;
        }
    }
}
