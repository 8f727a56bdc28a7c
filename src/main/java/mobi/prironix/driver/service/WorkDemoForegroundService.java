/*
 * Keeps a foreground service alive during demo work and creates a taximeter for each order that
 * asks for one. onCreate shows the foreground notification and registers on the default EventBus.
 * Each ToCreateOrderTaxometerEvent replaces any existing taximeter with one seeded from the stored
 * account location and the order, then posts OrderAcceptedEvent. The taximeter lock and the
 * destroyed flag keep creation from overlapping onDestroy, which releases the taximeter and also
 * stops NotificationSoundService.
 */
package mobi.prironix.driver.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.storage.LocationLocalStore;
import mobi.prironix.common.utils.AndroidUtils;
import mobi.prironix.common.utils.LogUtils;
import mobi.prironix.driver.component.Taximeter;
import mobi.prironix.driver.component.taximeter.impl.TaximeterFactory;
import mobi.prironix.driver.event.order.state.OrderAcceptedEvent;
import mobi.prironix.driver.event.taximeter.ToCreateOrderTaxometerEvent;
import mobi.prironix.driver.model.Constants;
import mobi.prironix.driver.model.NotificationsId;
import mobi.prironix.driver.ui.NotificationFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WorkDemoForegroundService extends Service {

    private static final String TAG = LogUtils.makeLogTag(WorkDemoForegroundService.class);
    private final EventBus eventBus;
    private final LocationLocalStore locationLocalStore;
    private Taximeter currentTaximeter;
    private final Object taximeterLock = new Object();
    /**
     * Set under taximeterLock in onDestroy; a creation event handled afterwards returns without
     * building a taximeter that nothing would release.
     */
    private boolean destroyed;

    public WorkDemoForegroundService() {
        this.eventBus = EventBus.getDefault();
        this.locationLocalStore = LocalStoreFactory.getLocalStore(LocationLocalStore.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Notification notification = NotificationFactory.createDemoStartedServiceNotification(this, Constants.DEFAULT_NOTIFICATION_CHANNEL_ID);
        startForeground(NotificationsId.WORK_DEMO_NOTIFICATION_ID, notification);
        eventBus.register(this);
    }

    public static void startService(Context context) {
        Intent intent = new Intent(context, WorkDemoForegroundService.class);

        if (AndroidUtils.isAndroid_8_0_OrHigher()) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, WorkDemoForegroundService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            LogUtils.LOGI(TAG, "Service started");
            // With START_STICKY the system recreates the service after killing it and calls this
            // method with a null intent, which the other branch answers by stopping.
            return START_STICKY;
        } else {
            LogUtils.LOGD(TAG, "null intent detected: stopSelf");
            stopSelf();
            return START_NOT_STICKY;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(ToCreateOrderTaxometerEvent event) {

        synchronized (taximeterLock) {
            if (destroyed) {
                return;
            }
            // The factory holds a single taximeter, so an existing one is released before the new
            // instance is created.
            if (TaximeterFactory.isTaximeterExists()) {

                //release current
                TaximeterFactory.releaseTaximeter();
            }

            currentTaximeter = TaximeterFactory.createAndGetNewTaximeterInstance(getApplicationContext(),
                    locationLocalStore.getAccountLocationPoint(), event.getOrder());
        }

        // Posted outside the lock, and only when the service was not yet destroyed.
        eventBus.post(new OrderAcceptedEvent(event.getOrder()));
    }

    @Override
    public void onDestroy() {
        synchronized (taximeterLock) {
            destroyed = true;
            if (TaximeterFactory.isTaximeterExists()) {
                TaximeterFactory.releaseTaximeter();
            }
        }

        //stop notification sound service
        NotificationSoundService.stopService(this);

        currentTaximeter = null;

        stopForeground(true);
        super.onDestroy();
        // Unregistration happens last; an event delivered in between finds destroyed set and
        // returns.
        eventBus.unregister(this);

        LogUtils.LOGI(TAG, "Service destroyed");
    }
}
