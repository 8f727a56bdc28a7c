/*
 * Application subclass that wires up the driver app at process start and decides whether a
 * floating work widget is on screen. onCreate first runs the base setup, then sets up the account
 * store, notification sounds, the thread coordinators, the database, notification channels and
 * version tracking. It then starts Pushy listening and the custom font load, and restarts the
 * foreground work service if stored state says work is active but the service is not running.
 * Overridden hooks supply the driver-specific local stores, reset action, validator annotation,
 * REST manager and EventBus index. The widget is hidden while an activity is resumed and shown
 * while none is.
 */
package mobi.prironix.driver;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;

import com.mobsandgeeks.saripaar.Validator;

import me.pushy.sdk.Pushy;

import mobi.prironix.common.CommonApplication;
import mobi.prironix.common.component.ResetAction;
import mobi.prironix.common.model.PrironixException;
import mobi.prironix.common.model.notification.NotificationSoundFactory;
import mobi.prironix.common.storage.AbstractLocalStore;
import mobi.prironix.common.storage.AccountLocalStore;
import mobi.prironix.common.storage.EndPointsLocalStore;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.storage.LocationLocalStore;
import mobi.prironix.common.storage.NotificationLocalStore;
import mobi.prironix.common.storage.UnitsLocalStore;
import mobi.prironix.common.utils.AndroidUtils;
import mobi.prironix.common.utils.CrashlyticsUtils;
import mobi.prironix.common.utils.LogUtils;
import mobi.prironix.driver.component.impl.DriverResetAction;
import mobi.prironix.driver.model.Constants;
import mobi.prironix.driver.model.DriverNotificationSoundConfigurator;
import mobi.prironix.driver.repository.impl.PrironixDatabase;
import mobi.prironix.driver.rest.OrderStatusRestManager;
import mobi.prironix.driver.service.AsyncThreadCoordinator;
import mobi.prironix.driver.service.MainThreadCoordinator;
import mobi.prironix.driver.service.WorkStartedForegroundService;
import mobi.prironix.driver.storage.ApplicationSettingsLocalStore;
import mobi.prironix.driver.storage.CarLocalStore;
import mobi.prironix.driver.storage.CommunicationLocalStore;
import mobi.prironix.driver.storage.ContactsLocalStore;
import mobi.prironix.driver.storage.DriverLocalStore;
import mobi.prironix.driver.storage.PartnersLocalStore;
import mobi.prironix.driver.storage.QuickHelpLocalStore;
import mobi.prironix.driver.storage.RadiusSelectorLocalStorage;
import mobi.prironix.driver.storage.RateLocalStore;
import mobi.prironix.driver.storage.ServicesLocalStore;
import mobi.prironix.driver.storage.WorkLocalStore;
import mobi.prironix.driver.storage.WorkSettingsLocalStore;
import mobi.prironix.driver.ui.view.WorkWidget;
import mobi.prironix.driver.validation.PhoneDuplicateCheck;

import org.greenrobot.eventbus.EventBusBuilder;

public class PrironixApplication extends CommonApplication {

    private MainThreadCoordinator mainThreadCoordinator;

    private AsyncThreadCoordinator asyncThreadCoordinator;

    private AccountLocalStore accountLocalStore;

    private Typeface oswaldTypeface;

    private WorkWidget widgetView;

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned right after super.onCreate(); checkAppVersion below reads and writes through
        // this field, so it must be set before that call.
        accountLocalStore = LocalStoreFactory.getLocalStore(AccountLocalStore.class);

        NotificationSoundFactory.initNotificationSoundFactory(new DriverNotificationSoundConfigurator());

        // Both coordinators are kept in fields so onTerminate can release them.
        mainThreadCoordinator = new MainThreadCoordinator(this);
        asyncThreadCoordinator = new AsyncThreadCoordinator(this);

        // The returned instance is discarded; the call makes the database singleton exist from
        // startup, and onTerminate releases it.
        PrironixDatabase.getInstance(getApplicationContext());


        configureNotificationChannels();
        checkAppVersion();

        Pushy.listen(getApplicationContext());

        loadCustomFont();

        restoreStateAfterTermination();

        LogUtils.LOGI(TAG, "Application created");
    }

    private void configureNotificationChannels() {
        // Notification channels exist only from Android 8.0 (API 26); on older versions no channel
        // is registered.
        if (AndroidUtils.isAndroid_8_0_OrHigher()) {
            // Channel
            CharSequence appDefaultChannelName = getString(R.string.notification_channel_name);
            NotificationChannel defaultNotificationChannel = new NotificationChannel(Constants.DEFAULT_NOTIFICATION_CHANNEL_ID,
                    appDefaultChannelName, NotificationManager.IMPORTANCE_DEFAULT);

            // Enable lights
            defaultNotificationChannel.enableLights(true);

            // Enable vibrations
            defaultNotificationChannel.enableVibration(true);

            // Show lock screen visible - Controls whether notifications are displayed while the device is locked
            defaultNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            // register channel
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            // Safe to repeat on every launch: creating a channel whose id already exists does not
            // reset the importance or other settings the user changed.
            notificationManager.createNotificationChannel(defaultNotificationChannel);
        }
    }

    /**
     * Compares the stored app version with the installed versionCode and stores the new one on any
     * change. Example: stored 14 and current 15 gives 15 % 5 == 0, so one unread service message
     * is added; stored 15 and current 16 only saves 16. A stored value of 0 or less never adds a
     * message.
     */
    private void checkAppVersion() {
        int configuredVersion = accountLocalStore.getAppVersion();
        int currentVersion = AndroidUtils.getAppPackageInfo(this).versionCode;

        if (currentVersion != configuredVersion) {
            if (configuredVersion > 0 && currentVersion % 5 == 0) {
                CommunicationLocalStore communicationLocalStore = LocalStoreFactory.getLocalStore(CommunicationLocalStore.class);
                communicationLocalStore.incrementUnreadServiceMessages();
            }

            // Written on every mismatch, downgrades included, so the increment happens at most
            // once per version change.
            accountLocalStore.setAppVersion(currentVersion);
        }
    }

    private void loadCustomFont() {
        // The font loads asynchronously and a null handler delivers the callback on the main
        // thread, so getOswaldTypeface returns null until onFontRetrieved has run.
        ResourcesCompat.getFont(this, R.font.oswald_light, new ResourcesCompat.FontCallback() {
            @Override
            public void onFontRetrieved(@NonNull Typeface typeface) {
                oswaldTypeface = typeface;
                LogUtils.LOGI(TAG, "Loaded custom typeface for oswald font successfully");
            }

            @Override
            public void onFontRetrievalFailed(int reason) {
                // A failure is only logged as non-fatal; oswaldTypeface then stays null for the
                // rest of the process.
                CrashlyticsUtils.logNonFatalException(new PrironixException("Failed set custom type face: " + reason));
            }
        }, null);
    }

    private void restoreStateAfterTermination() {
        WorkLocalStore localStore = LocalStoreFactory.getLocalStore(WorkLocalStore.class);
        // The service is started only when the stored work flag is set and no instance is already
        // running, so relaunching the process does not start a second one.
        if (localStore.isWorkActive()) {
            boolean serviceIsActive = AndroidUtils.isServiceRunning(this, WorkStartedForegroundService.class);
            if (!serviceIsActive) {
                WorkStartedForegroundService.startService(this);
            }
        }
    }

    @Override
    protected void initValidatorFramework() {
        super.initValidatorFramework();

        // Saripaar accepts a custom annotation on fields only after it is registered, so
        // PhoneDuplicateCheck is added after the base registrations.
        Validator.registerAnnotation(PhoneDuplicateCheck.class);
    }

    @Override
    protected ResetAction createResetAction() {
        return new DriverResetAction();
    }

    @Override
    protected AbstractLocalStore[] getLocalStores() {
        Context appContext = getApplicationContext();
        // Kept in a local variable so the same instance is both listed as a store and passed into
        // WorkLocalStore.
        WorkSettingsLocalStore workSettingsLocalStore = new WorkSettingsLocalStore(appContext);
        return new AbstractLocalStore[]{
            new UnitsLocalStore(appContext),
            new DriverLocalStore(appContext),
            new EndPointsLocalStore(appContext),
            new LocationLocalStore(appContext),
            new NotificationLocalStore(appContext),
            new CarLocalStore(appContext),
            new ContactsLocalStore(appContext),
            new QuickHelpLocalStore(appContext),
            new RateLocalStore(appContext),
            new RadiusSelectorLocalStorage(appContext),
            new ServicesLocalStore(appContext),
            workSettingsLocalStore,
            new WorkLocalStore(appContext, workSettingsLocalStore),
            new ApplicationSettingsLocalStore(appContext),
            new PartnersLocalStore(appContext),
            new CommunicationLocalStore(appContext)
        };
    }

    @Override
    protected void initRestService() {
        super.initRestService();
        OrderStatusRestManager.init(getApplicationContext());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Installed in attachBaseContext, which runs before onCreate, so classes in secondary dex
        // files can be loaded before any other app code needs them.
        MultiDex.install(this);
    }

    @Override
    protected void configureEventBusBuilder(EventBusBuilder builder) {
        // Lets EventBus find subscriber methods through DriverEventBusIndex instead of scanning
        // classes by reflection.
        builder.addIndex(new DriverEventBusIndex());
    }

    public Typeface getOswaldTypeface() {
        return oswaldTypeface;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // Android calls onTerminate only in emulated processes, never on production devices, so
        // this cleanup cannot be relied on there.
        mainThreadCoordinator.release();
        asyncThreadCoordinator.release();

        PrironixDatabase.release();
    }

    /**
     * The widget's visibility is set at once from the current foreground state, because the resume
     * or pause callback for the current activity may already have run before the widget arrived.
     */
    public void setWidgetView(WorkWidget widgetView) {
        this.widgetView = widgetView;
        if (isCurrentActivityVisible()) {
            this.widgetView.hide();
        } else {
            this.widgetView.show();
        }
    }

    /**
     * The argument is not compared with the held widget; any call clears the stored reference, so
     * later resume and pause callbacks skip the widget.
     */
    public void removeWidgetView(View widgetView) {
        this.widgetView = null;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);

        // Any pending toast is closed on both transitions, so none stays visible across a change
        // in foreground state.
        if (this.widgetView != null) {
            this.widgetView.hide();
            this.widgetView.closeCurrentToastIfAvailable();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);

        // An activity's onPause runs before the next activity's onResume, so during navigation
        // inside the app the widget is briefly shown and then hidden again.
        if (this.widgetView != null) {
            this.widgetView.show();
            this.widgetView.closeCurrentToastIfAvailable();
        }
    }
}
