/*
 * Keeps the driver's working session alive as a foreground service. On creation it may add an
 * overlay widget, builds the tracking, network, location-resolving and sector-loading components,
 * registers on the EventBus, and goes foreground. Bus events then drive it: taximeter requests
 * replace the current taximeter; order-ending events release it and resolve the driver's location
 * from its last point; location fixes trigger resolution only while no taximeter exists; and a
 * successful resolution may set the working city and load city sectors. A WorkStoppedEvent stops
 * the service, and onDestroy unregisters and tears everything down.
 */
package mobi.prironix.driver.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.List;

import mobi.prironix.common.model.location.LocationPoint;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.storage.LocationLocalStore;
import mobi.prironix.common.utils.AndroidUtils;
import mobi.prironix.common.utils.LogUtils;
import mobi.prironix.common.utils.MapUtils;
import mobi.prironix.common.utils.PermissionUtils;
import mobi.prironix.driver.ComponentFactory;
import mobi.prironix.driver.R;
import mobi.prironix.driver.PrironixApplication;
import mobi.prironix.driver.component.CitySectorMapLoader;
import mobi.prironix.driver.component.DriverLocationResolver;
import mobi.prironix.driver.component.LocationTracker;
import mobi.prironix.driver.component.NetworkStateMonitorChecker;
import mobi.prironix.driver.component.Taximeter;
import mobi.prironix.driver.component.WidgetBuilder;
import mobi.prironix.driver.component.taximeter.impl.TaximeterFactory;
import mobi.prironix.driver.component.timer.ClientReplyWaitingTimer;
import mobi.prironix.driver.event.NewRegionDetectedEvent;
import mobi.prironix.driver.event.WorkStoppedEvent;
import mobi.prironix.driver.event.order.state.CancelClientOrderEvent;
import mobi.prironix.driver.event.order.state.CancelPaymentOrderEvent;
import mobi.prironix.driver.event.order.state.OrderAcceptedEvent;
import mobi.prironix.driver.event.order.state.OrderCanceledEvent;
import mobi.prironix.driver.event.order.state.OrderCompletedEvent;
import mobi.prironix.driver.event.taximeter.CalculatedTaxometerStartedEvent;
import mobi.prironix.driver.event.taximeter.ToCreateCalculatedTaxometerEvent;
import mobi.prironix.driver.event.taximeter.ToCreateOrderTaxometerEvent;
import mobi.prironix.driver.model.Constants;
import mobi.prironix.driver.model.NotificationsId;
import mobi.prironix.driver.model.local.NavigationDrawerItem;
import mobi.prironix.driver.model.local.WidgetDescriptor;
import mobi.prironix.driver.model.repository.Locality;
import mobi.prironix.driver.storage.ApplicationSettingsLocalStore;
import mobi.prironix.driver.storage.WorkLocalStore;
import mobi.prironix.driver.storage.WorkSettingsLocalStore;
import mobi.prironix.driver.ui.NotificationFactory;
import mobi.prironix.driver.ui.activity.MainActivity;
import mobi.prironix.driver.ui.view.WorkWidget;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WorkStartedForegroundService extends Service {
    @SuppressWarnings("unused")
    private static final String TAG = LogUtils.makeLogTag(WorkStartedForegroundService.class);

    /**
     * Threshold for the summed distance between consecutive fixes, in whatever unit
     * MapUtils.calculateDistance returns. Steps of 0.05, 0.08 and 0.1 give sums of 0.05, 0.13 and
     * 0.23; the third reaches 0.2, so it triggers a resolve and the sum resets to 0.
     */
    private static final double MIN_DISTANCE_TO_UPDATE_LOCATION = 0.2;

    /**
     * Registered in onCreate and unregistered in onDestroy, so handlers only run while the service
     * is alive.
     */
    private final EventBus eventBus = EventBus.getDefault();
    private final WorkSettingsLocalStore workSettingsLocalStore = LocalStoreFactory.getLocalStore(WorkSettingsLocalStore.class);
    private final WorkLocalStore workLocalStore = LocalStoreFactory.getLocalStore(WorkLocalStore.class);
    private final LocationLocalStore locationLocalStore = LocalStoreFactory.getLocalStore(LocationLocalStore.class);

    private LocationTracker locationTracker;
    private DriverLocationResolver driverLocationResolver;
    private NetworkStateMonitorChecker networkStateMonitorChecker;
    private CitySectorMapLoader citySectorMapLoader;
    private ClientReplyWaitingTimer clientReplyWaitingTimer;

    /**
     * Set by the two synchronized taximeter-creation handlers and cleared by finishOrder. It is
     * null when this service holds no taximeter.
     */
    private Taximeter currentTaximeter;

    private WindowManager windowManager;
    private WorkWidget widgetView;

    /**
     * Both fields are read and written only inside the synchronized location handler. They keep
     * the running distance since the last resolve and the previous fix.
     */
    private double currentUpdateDistance;
    private LocationPoint lastLocationPoint;

    @Override
    public void onCreate() {
        super.onCreate();

        createWidget();

        locationTracker = ComponentFactory.createLocationTracker(this);
        driverLocationResolver = ComponentFactory.createDriverLocationResolver(this);
        networkStateMonitorChecker = ComponentFactory.createNetworkStateMonitorChecker(this);
        citySectorMapLoader = ComponentFactory.createCitySectorMapLoader(this);
        clientReplyWaitingTimer = new ClientReplyWaitingTimer();
        // Registration comes before tracking starts, so location events posted as soon as tracking
        // begins have a subscriber.
        eventBus.register(this);
        locationTracker.startTracking();
        networkStateMonitorChecker.startMonitoring();

        // On Android 8.0+, startService below uses startForegroundService, and a service started
        // that way must call startForeground soon after it starts.
        startForeground(NotificationsId.WORK_STARTED_NOTIFICATION_ID, NotificationFactory.createWorkStartedServiceNotification(this, Constants.DEFAULT_NOTIFICATION_CHANNEL_ID));
    }

    /**
     * The widget is added only if overlay drawing is permitted and the working-widget setting is
     * on. Otherwise windowManager or widgetView stays null, and onDestroy checks both before
     * removing anything.
     */
    private void createWidget() {
        if (PermissionUtils.isDrawOverlaysEnabled(this)) {
            ApplicationSettingsLocalStore applicationSettingsLocalStore = LocalStoreFactory.getLocalStore(ApplicationSettingsLocalStore.class);
            if (applicationSettingsLocalStore.isWorkingWidgetEnabled()) {
                WidgetBuilder builder = ComponentFactory.createWorkStartedWidgetBuilder();
                windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                if (windowManager != null) {
                    WidgetDescriptor descriptor = builder.build((PrironixApplication) getApplication(), windowManager);
                    widgetView = descriptor.getView();
                    widgetView.setOnClickListener(this::onWidgetClick);
                    ((PrironixApplication) getApplicationContext()).setWidgetView(widgetView);
                    windowManager.addView(descriptor.getView(), descriptor.getParams());
                }
            }
        }
    }

    /**
     * If the widget reports a positive timeout, a toast shows the remaining seconds and is stored
     * on the widget. In every case the widget is hidden and MainActivity is restored on the work
     * drawer item.
     */
    private void onWidgetClick(View v) {
        int seconds = widgetView.getTimeoutBeforeOpenedInSeconds();
        if (seconds > 0) {
            Toast toast = Toast.makeText(this, getString(R.string.open_application_timeout_by_widget_click, String.valueOf(seconds)), Toast.LENGTH_SHORT);
            widgetView.setCurrentToast(toast);
            toast.show();
        }
        widgetView.setVisibility(View.GONE);
        MainActivity.restoreState(getApplicationContext(), NavigationDrawerItem.work);
    }

    /**
     * Chooses startForegroundService on 8.0+, which is why onCreate ends with startForeground.
     */
    public static void startService(Context context) {
        Intent intent = new Intent(context, WorkStartedForegroundService.class);
        if (AndroidUtils.isAndroid_8_0_OrHigher()) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; callers start the service through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed. The intent may
        // then be null, but it is ignored here anyway.
        return START_STICKY;
    }

    /**
     * ASYNC delivery runs this on a background thread. Synchronized serialises it with the other
     * synchronized handlers on this instance.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    @SuppressWarnings("unused")
    public synchronized void onEvent(ToCreateOrderTaxometerEvent event) {
        // Any existing taximeter is released first, so at most one exists. OrderAcceptedEvent is
        // posted only after the new taximeter has been created.
        if (TaximeterFactory.isTaximeterExists()) {
            TaximeterFactory.releaseTaximeter();
        }
        currentTaximeter = TaximeterFactory.createAndGetNewTaximeterInstance(getApplicationContext(),
                locationTracker.getLastLocationPoint(),
                event.getOrder());
        eventBus.post(new OrderAcceptedEvent(event.getOrder()));
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    @SuppressWarnings("unused")
    public synchronized void onEvent(ToCreateCalculatedTaxometerEvent event) {
        if (TaximeterFactory.isTaximeterExists()) {
            TaximeterFactory.releaseTaximeter();
        }
        currentTaximeter = TaximeterFactory.createAndGetNewTaximeterInstance(getApplicationContext(),
                locationTracker.getLastLocationPoint(),
                event.getOptions());
        // The auto-client-wait setting picks the starting state: idle when it is on, running
        // otherwise. Both changes are tagged as automatic.
        if (workSettingsLocalStore.isAutoClientWaitWhenLaunched()) {
            currentTaximeter.idle(Taximeter.ChangeStatusReason.auto);
        } else {
            currentTaximeter.resume(Taximeter.ChangeStatusReason.auto);
        }
        eventBus.post(new CalculatedTaxometerStartedEvent());
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    @SuppressWarnings("unused")
    public void onEvent(OrderCompletedEvent event) {
        finishOrder();
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    @SuppressWarnings("unused")
    public void onEvent(OrderCanceledEvent event) {
        finishOrder();
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    @SuppressWarnings("unused")
    public void onEvent(CancelPaymentOrderEvent event) {
        finishOrder();
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    @SuppressWarnings("unused")
    public void onEvent(CancelClientOrderEvent event) {
        finishOrder();
    }

    /**
     * If this service holds a taximeter and it has a location, the driver location is resolved
     * from that point. The factory taximeter is then released whether or not currentTaximeter was
     * null.
     */
    private void finishOrder() {
        if (currentTaximeter != null) {
            LocationPoint locationPoint = currentTaximeter.getCurrentLocation();
            if (locationPoint != null) {
                driverLocationResolver.resolveCurrentDriverLocation(locationPoint, DriverLocationResolveCompletedEvent.class);
            }
            currentTaximeter = null;
        }
        TaximeterFactory.releaseTaximeter();
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    @SuppressWarnings("unused")
    public synchronized void onEvent(LocationTracker.LocationTrackEvent event) {
        // While a taximeter exists, fixes are ignored here, and lastLocationPoint and
        // currentUpdateDistance keep their earlier values.
        if (!TaximeterFactory.isTaximeterExists()) {
            // The first fix after the service starts resolves at once, with no distance check.
            if (lastLocationPoint == null) {
                driverLocationResolver.resolveCurrentDriverLocation(event.getLocationPoint(), DriverLocationResolveCompletedEvent.class);
            } else {
                // Distances are summed segment by segment, so slow movement over many fixes still
                // reaches the threshold.
                currentUpdateDistance += MapUtils.calculateDistance(lastLocationPoint, event.getLocationPoint());
                if (currentUpdateDistance >= MIN_DISTANCE_TO_UPDATE_LOCATION) {
                    currentUpdateDistance = 0;
                    driverLocationResolver.resolveCurrentDriverLocation(event.getLocationPoint(), DriverLocationResolveCompletedEvent.class);
                }
            }
            // Updated on every handled fix, whether or not a resolve was sent, so the next segment
            // starts from this point.
            lastLocationPoint = event.getLocationPoint();
            LogUtils.LOGD(TAG, "lastLocationPoint=%s, currentUpdateDistance=%s", lastLocationPoint, currentUpdateDistance);
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    @SuppressWarnings("unused")
    public void onEvent(DriverLocationResolveCompletedEvent event) {
        // On success the working city may be set and sectors loaded. Failures are only logged,
        // with the throwable when there is one.
        if (event.isSuccess()) {
            LogUtils.LOGD(TAG, "Successful update current driver location");
            setupWorkingCityIfNotExists();
            loadCityMapIfNotExists();
        } else {
            if (event.getThrowable() != null) {
                LogUtils.LOGE(TAG, "Process current location failed: %s", event.getThrowable(), event.getThrowable().getMessage());
            } else {
                LogUtils.LOGE(TAG, "Process current location failed: %s", event);
            }
        }
    }

    private void setupWorkingCityIfNotExists() {
        // The working city is set only once, when none is stored and the location store has a
        // city; NewRegionDetectedEvent is posted only in that case.
        if (!workLocalStore.hasWorkingCity() && locationLocalStore.hasCity()) {
            workLocalStore.setWorkingCity(locationLocalStore.getAccountLocation());
            eventBus.post(new NewRegionDetectedEvent());
        }
    }

    private void loadCityMapIfNotExists() {
        // The loader is called on every successful resolution whose account location yields at
        // least one locality. Nothing here checks whether sectors were loaded before.
        List<Locality> localities = Locality.createLocalitiesFromAccountLocation(locationLocalStore.getAccountLocation());
        if (!localities.isEmpty()) {
            citySectorMapLoader.loadCitySectors(localities, CitySectorsLoadCompletedEvent.class);
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    @SuppressWarnings("unused")
    public void onEvent(CitySectorsLoadCompletedEvent event) {
        if (event.isSuccess()) {
            LogUtils.LOGD(TAG, "Load localities success");
        } else {
            if (event.getThrowable() != null) {
                LogUtils.LOGE(TAG, "Load localities failed: %s", event.getThrowable(), event.getThrowable().getMessage());
            } else {
                LogUtils.LOGE(TAG, "Load localities failed: %s", event);
            }
        }
    }

    /**
     * MAIN_ORDERED queues delivery on the main thread. stopSelf leads to onDestroy, which does the
     * teardown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    @SuppressWarnings("unused")
    public void onEvent(WorkStoppedEvent event) {
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // Passing true also removes the work-started notification.
        stopForeground(true);
        super.onDestroy();
        // After unregistering, bus events no longer reach this instance while its components are
        // shut down below.
        eventBus.unregister(this);

        locationTracker.stopTracking();
        driverLocationResolver.onDestroy();
        networkStateMonitorChecker.stopMonitoring();
        citySectorMapLoader.onDestroy();
        clientReplyWaitingTimer.onDestroy();

        LogUtils.LOGI(TAG, "Service destroyed");

        // Only runs when the widget was actually added in createWidget. The click listener is
        // cleared and the widget released after the view leaves the window.
        if (windowManager != null && widgetView != null) {
            ((PrironixApplication) getApplicationContext()).removeWidgetView(widgetView);
            windowManager.removeView(widgetView);
            widgetView.setOnClickListener(null);
            widgetView.release();
        }
    }

    /**
     * Its class is passed to the sector loader, and the result arrives as this type in the
     * matching handler above.
     */
    public static final class CitySectorsLoadCompletedEvent extends CitySectorMapLoader.AbstractCitySectorsLoadEvent {
    }

    /**
     * Its class is passed on each resolve request, and the result arrives as this type in the
     * handler that logs it and may set the working city and load sectors.
     */
    public static final class DriverLocationResolveCompletedEvent extends DriverLocationResolver.AbstractDriverLocationResolveEvent {
    }
}
