/*
 * Base Android application that builds the app's shared services in onCreate, in this order: log
 * level, crash reporting, a default event bus, local stores, the REST service, phone validation
 * annotations, a network time sync and Joda time. It then tracks the resumed activity through
 * lifecycle callbacks. The time sync is started by posting an event to this object, so the bus
 * must exist and this object must be registered before that post. Subclasses supply the reset
 * action and the local stores, and onTerminate unregisters and releases the shared state.
 */
package mobi.prironix.common;

import android.app.Activity;
import android.app.Application;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.instacart.library.truetime.TrueTime;
import com.mobsandgeeks.saripaar.Validator;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.InitializationCallback;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.Executors;

import mobi.prironix.common.component.ResetAction;
import mobi.prironix.common.config.CustomCrashlyticsUncaughtExceptionHandler;
import mobi.prironix.common.rest.RestService;
import mobi.prironix.common.storage.AbstractLocalStore;
import mobi.prironix.common.storage.AccountLocalStore;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.ui.listener.OnActivityChangeStateCallback;
import mobi.prironix.common.utils.AndroidUtils;
import mobi.prironix.common.utils.CrashlyticsUtils;
import mobi.prironix.common.utils.LogUtils;
import mobi.prironix.common.validation.PhoneDigitOnlyCheck;
import mobi.prironix.common.validation.PhoneFormatCheck;
import mobi.prironix.common.validation.PhoneSameCheck;
import mobi.prironix.common.validation.StartWithCountryCodePhoneCheck;

import net.danlew.android.joda.JodaTimeAndroid;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusBuilder;
import org.greenrobot.eventbus.NoSubscriberEvent;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.Instant;

import static mobi.prironix.common.storage.LocalStoreFactory.configure;
import static mobi.prironix.common.storage.LocalStoreFactory.getLocalStore;
import static mobi.prironix.common.utils.LogUtils.LOGD;
import static mobi.prironix.common.utils.LogUtils.LOGE;
import static mobi.prironix.common.utils.LogUtils.LOGI;
import static mobi.prironix.common.utils.LogUtils.makeLogTag;
import static mobi.prironix.common.utils.LogUtils.shouldBeDebugEnabled;

public abstract class CommonApplication extends Application implements OnActivityChangeStateCallback {

    /**
     * Built from the runtime class, so each subclass logs under its own tag.
     */
    protected final String TAG = makeLogTag(this.getClass());

    /**
     * Set in the constructor through the abstract factory; the override runs before the subclass's
     * own field initializers, so it must not depend on them.
     */
    protected final ResetAction resetAction;
    /**
     * Null until initEventBus runs in onCreate.
     */
    protected EventBus eventBus;
    /**
     * Set on resume and cleared when that same activity pauses, stops or is destroyed, so it is
     * null while nothing is in front.
     */
    protected Activity currentActivity;
    protected boolean currentActivityVisible;

    public CommonApplication() {
        resetAction = createResetAction();
    }

    @Override
    @CallSuper
    public void onCreate() {
        super.onCreate();
        // Computed once and passed to every init step that depends on it.
        boolean isDebugMode = shouldBeDebugEnabled(getApplicationContext());
        initLogger(isDebugMode);
        initFabric(isDebugMode);
        initEventBus(isDebugMode);
        // Must follow initEventBus and precede initTrueTimeSync, or the posted InitTimeSyncEvent
        // would reach no subscriber.
        eventBus.register(this);

        initLocalStore();
        initRestService();
        initValidatorFramework();
        initTrueTimeSync();
        JodaTimeAndroid.init(this); //Joda time library

        // Registers this object, so the onActivity overrides below keep currentActivity and
        // currentActivityVisible current.
        registerActivityLifecycleCallbacks(this);
        initStrictMode(isDebugMode);
    }

    protected void initLogger(boolean isDebugMode) {
        // Debug builds log from DEBUG upward, others only from INFO upward.
        if (isDebugMode) {
            LogUtils.setLoggingLevel(Log.DEBUG);
        } else {
            LogUtils.setLoggingLevel(Log.INFO);
        }
    }

    protected void initFabric(boolean debuggable) {
        Fabric.Builder builder = new Fabric.Builder(this)
                .kits(new Crashlytics())
                .debuggable(debuggable);
        // The custom handler is installed only on an emulator, after Fabric reports success, and
        // it wraps whatever default handler is in place when the callback runs.
        if (AndroidUtils.isEmulator()) {
            builder.initializationCallback(new InitializationCallback<Fabric>() {
                @Override
                public void success(Fabric fabric) {
                    Thread.setDefaultUncaughtExceptionHandler(new CustomCrashlyticsUncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler()));
                    LOGI(TAG, "Custom UncaughtExceptionHandler set successfully");
                }

                @Override
                public void failure(Exception exception) {
                    // A failed start is only logged and the app carries on.
                    LOGE(TAG, "Fabric init failed: %s", exception, exception.getMessage());
                }
            });
        }
        Fabric.with(builder.build());
    }

    private void initLocalStore() {
        // configure must run before getLocalStore, and the stores returned by the subclass must
        // include an AccountLocalStore.
        configure(getLocalStores());

        AccountLocalStore localStore = getLocalStore(AccountLocalStore.class);
        String deviceToken = localStore.getDeviceToken();
        LOGD(TAG, "Device token: %s", deviceToken);
        CrashlyticsUtils.setCrashlyticsProperties(getApplicationContext(), localStore);
    }

    private void initEventBus(boolean isDebugMode) {
        // Strict checks only in debug. Unhandled events are not logged but are reposted as
        // NoSubscriberEvent, which onEvent below handles. Subscriber exceptions are rethrown, no
        // superclass matching is done, and ASYNC subscribers share a pool of 3 threads.
        EventBusBuilder builder = EventBus.builder()
                .strictMethodVerification(isDebugMode)
                .logNoSubscriberMessages(false)
                .logSubscriberExceptions(false)
                .eventInheritance(false)
                .sendNoSubscriberEvent(true)
                .sendSubscriberExceptionEvent(false)
                .throwSubscriberException(true)
                .executorService(Executors.newFixedThreadPool(3));
        // installDefaultEventBus makes this bus EventBus.getDefault(), so any builder change must
        // be made in this hook before that call.
        configureEventBusBuilder(builder);
        eventBus = builder.installDefaultEventBus();
    }

    /**
     * Empty hook for subclasses to adjust the builder.
     */
    protected void configureEventBusBuilder(EventBusBuilder builder) {
    }

    protected void initRestService() {
        RestService.init(getApplicationContext());
    }

    public final ResetAction getResetAction() {
        return resetAction;
    }

    /**
     * Called from the constructor, before onCreate.
     */
    protected abstract ResetAction createResetAction();

    /**
     * Passed to LocalStoreFactory.configure during onCreate.
     */
    protected abstract AbstractLocalStore[] getLocalStores();

    /**
     * Overrides must call super, or these four phone annotations are never registered with the
     * validator.
     */
    @CallSuper
    protected void initValidatorFramework() {
        Validator.registerAnnotation(PhoneFormatCheck.class);
        Validator.registerAnnotation(PhoneDigitOnlyCheck.class);
        Validator.registerAnnotation(PhoneSameCheck.class);
        Validator.registerAnnotation(StartWithCountryCodePhoneCheck.class);
    }

    protected void initTrueTimeSync() {
        // Hands the network sync to the ASYNC subscriber, so onCreate does not block on it.
        eventBus.post(new InitTimeSyncEvent());
    }

    /**
     * Empty hook, run last in onCreate.
     */
    protected void initStrictMode(boolean isDebugMode) {

    }

    /**
     * Runs on the bus thread pool. TrueTime is initialized only on the first call, and a failed
     * sync is only logged.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(@NonNull InitTimeSyncEvent event) {
        try {
            if (!TrueTime.isInitialized()) {
                TrueTime.build().initialize();
            }
            Date now = TrueTime.now();
            LOGI(TAG, "Time sync successful: %s (%s -> %s)", now.getTime(), now, new Instant(now.getTime()));
        } catch (IOException e) {
            LOGE(TAG, "Error during time sync: " + e.getMessage(), e);
        }
    }

    @SuppressWarnings("unchecked")
    public final <T extends Activity> T getCurrentActivity() {
        return (T) currentActivity;
    }

    public final boolean isCurrentActivityVisible() {
        return currentActivityVisible;
    }

    @Override
    @CallSuper
    public void onTerminate() {
        // Unregistered first, so no event reaches this object while the rest is torn down.
        eventBus.unregister(this);

        RestService.clear();
        EventBus.clearCaches();

        RestService.clear();

        // Drops the reference so the activity is not kept alive.
        currentActivity = null;
        LocalStoreFactory.release();

        super.onTerminate();
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(@NonNull NoSubscriberEvent event) {
        LOGD(TAG, "No subscribers registered for event %s", event.originalEvent);
    }

    @CallSuper
    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        currentActivityVisible = true;
    }

    @CallSuper
    @Override
    public void onActivityPaused(Activity activity) {
        // Visibility drops on any pause, but the reference is cleared only when the paused
        // activity is the current one.
        currentActivityVisible = false;
        if (activity == currentActivity) {
            currentActivity = null;
        }
    }

    @CallSuper
    @Override
    public void onActivityDestroyed(Activity activity) {
        // Destroying any activity other than the current one leaves the field as it is.
        if (activity == currentActivity) {
            currentActivity = null;
        }
    }

    @CallSuper
    @Override
    public void onActivityStopped(Activity activity) {
        // A stop is handled like a destroy, so the current activity is forgotten once it is no
        // longer visible.
        onActivityDestroyed(activity);
    }

    /**
     * Carries no data; it only triggers the time sync subscriber.
     */
    public static final class InitTimeSyncEvent {
    }


}
