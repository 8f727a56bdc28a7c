/*
 * Tracks a taxi order's time and distance through its statuses and leaves the cost calculation to
 * subclasses. A one-second timer calls onSecondPassed, which adds one second to the counter picked
 * by the current status and zone. Location fixes arrive on background EventBus threads and pass
 * through onEvent, updateDistance and updateLocationPoints, which add kilometers to in-city or
 * out-city totals, extend the trip route and can switch the status on their own. The status
 * methods change status through setStatus and, when debug mode is on, append change-log entries.
 * The getters feed these figures to cost calculation, and release stops the timer and unregisters
 * from the bus.
 */
package mobi.prironix.driver.component.taximeter.impl;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import mobi.prironix.common.model.location.LocationPoint;
import mobi.prironix.common.model.location.TripRoute;
import mobi.prironix.common.model.location.TripRouteBuilder;
import mobi.prironix.common.model.order.ServiceItem;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.storage.UnitsLocalStore;
import mobi.prironix.common.utils.LogUtils;
import mobi.prironix.common.utils.MapUtils;
import mobi.prironix.driver.ComponentFactory;
import mobi.prironix.driver.component.InCityLocationVerifier;
import mobi.prironix.driver.component.LocationTracker;
import mobi.prironix.driver.component.NetworkStateMonitorChecker;
import mobi.prironix.driver.component.Taximeter;
import mobi.prironix.driver.component.taximeter.TaximeterConfig;
import mobi.prironix.driver.component.taximeter.TaximeterDataProvider;
import mobi.prironix.driver.component.taximeter.TaximeterSnapshot;
import mobi.prironix.driver.event.monitor.AbstractStateChangedEvent;
import mobi.prironix.driver.event.taximeter.AutoChangeOrderStatusEvent;
import mobi.prironix.driver.event.taximeter.ToClientTripDelayWarningEvent;
import mobi.prironix.driver.model.Order;
import mobi.prironix.driver.model.local.order.TaximeterOptions;
import mobi.prironix.driver.model.local.order.TaximeterStatus;
import mobi.prironix.driver.model.rest.common.Rate;
import mobi.prironix.driver.storage.RateLocalStore;
import mobi.prironix.driver.storage.WorkLocalStore;
import mobi.prironix.driver.storage.WorkSettingsLocalStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses only supply getCurrentCost; the snapshot and config interfaces are answered straight
 * from the fields below.
 */
public abstract class AbstractTaximeter implements Taximeter, TaximeterTimer.OnSecondPassedListener, TaximeterSnapshot, TaximeterConfig {

    private final UnitsLocalStore unitsLocalStore = LocalStoreFactory.getLocalStore(UnitsLocalStore.class);

    private final Rate rate;

    /**
     * Cost entered by the driver; null means none is set, and resume sets it back to null, so
     * isDriverCustomCostPresent is false again after a resume.
     */
    private volatile BigDecimal userSpecifiedToPayCost;

    private final WorkSettingsLocalStore workSettingsLocalStore;

    private final EventBus eventBus;

    private final TripRouteBuilder tripRouteBuilder;

    /**
     * Per-second counters, each raised by one per timer tick in onSecondPassed according to status
     * and zone, and read by the getters below.
     */
    private volatile AtomicInteger inCityPassedSeconds = new AtomicInteger(0);
    private volatile AtomicInteger outCityPassedSeconds = new AtomicInteger(0);
    private volatile AtomicInteger totalWaitingClientTime = new AtomicInteger(0);
    private volatile AtomicInteger totalIdleTime = new AtomicInteger(0);
    private volatile AtomicInteger totalDecisionBeforeLeftToClientTime = new AtomicInteger(0);
    private volatile AtomicInteger totalTripToClientInCityTime = new AtomicInteger(0);
    private volatile AtomicInteger totalTripToClientOutCityTime = new AtomicInteger(0);
    /**
     * Kilometer totals, compared against the kilometer thresholds converted in the constructor;
     * while prepared they hold the trip to the client until startWaitingClient moves them out.
     */
    private volatile double inCityDistance = 0.0;
    private volatile double outCityDistance = 0.0;
    /**
     * Distance collected toward an automatic status switch while prepared or idle; setStatus sets
     * it back to zero on every status change.
     */
    private volatile double distanceDuringIdle = 0.0;
    /**
     * Trip-to-client distances fixed by startWaitingClient; they stay null if that leg was 0.01 km
     * or less.
     */
    private volatile BigDecimal inCityTripToClientDistance;
    private volatile BigDecimal outCityTripToClientDistance;

    private final TaximeterDataProvider taximeterDataProvider;

    /**
     * Thresholds in kilometers that trigger the automatic switches in updateDistance and end free
     * waiting in isFreeWaitingTimeAvailable.
     */
    private final double minDistanceToFireAutoQuitDuringIdleAccuracy;
    private final double minDistanceToFireAutoLeftToClientAccuracy;
    private final double freeWaitingClientDistanceAccuracy;
    /**
     * Count of trip-to-client seconds at which the delay warning is posted.
     */
    private final int toClientTripDelayWarningTimeoutInSeconds;

    /**
     * Null until a start point is given or the first fix arrives; updateLocationPoints fills it
     * once.
     */
    private volatile LocationPoint startLocation;
    private volatile LocationPoint lastLocationPoint;
    /**
     * Zone of the latest fix, or the value set by setCustomInCityLocation; defaults to in-city
     * while no fix is known.
     */
    private volatile boolean lastLocationPointInCity = true;

    private final TaximeterOptions options;

    private final String currentWorkingCity;

    private final InCityLocationVerifier inCityLocationVerifier;

    private final TaximeterTimer taximeterTimer;

    private final boolean taximeterChangeLogsAvailable;

    /**
     * Debug change-log entries, appended from status calls and from async bus threads.
     */
    private final List<String> changeLogs;

    private volatile TaximeterStatus status;

    /**
     * The timer starts here, so elapsed time and getStartedUnixTime count from construction, and
     * registering on the bus starts the flow of location and state events.
     */
    AbstractTaximeter(@NonNull Context context, @Nullable LocationPoint startLocation, @NonNull TaximeterOptions options, @NonNull TaximeterDataProvider taximeterDataProvider) {
        this.taximeterDataProvider = taximeterDataProvider;
        this.tripRouteBuilder = new TripRouteBuilder();

        rate = LocalStoreFactory.getLocalStore(RateLocalStore.class).getRate();
        workSettingsLocalStore = LocalStoreFactory.getLocalStore(WorkSettingsLocalStore.class);

        eventBus = EventBus.getDefault();

        // accuracy settings are stored in meters, converted here to kilometers
        minDistanceToFireAutoQuitDuringIdleAccuracy = ((double) workSettingsLocalStore.getAutoQuitFromIdleStateAccuracyInMeters()) / 1000.0;
        minDistanceToFireAutoLeftToClientAccuracy = ((double) workSettingsLocalStore.getAutoQuitFromAcceptedOrderStateAccuracyInMeters()) / 1000.0;
        freeWaitingClientDistanceAccuracy = ((double) workSettingsLocalStore.getFreeWaitingAccuracyInMeters()) / 1000.0;

        // The normal trip-to-client interval is looked up separately for a test work flow.
        int toClientTripNormalIntervalInSeconds = workSettingsLocalStore.getToClientTripNormalIntervalInSeconds(taximeterDataProvider.isTestWorkFlow());
        int warningTimeout = workSettingsLocalStore.getOneMinuteWarningDuringToClientTripDurationInSeconds();

        // For example, a normal interval of 600 s and a warning lead of 60 s give 540, so the
        // warning comes one lead time before the interval ends.
        toClientTripDelayWarningTimeoutInSeconds = toClientTripNormalIntervalInSeconds - warningTimeout;

        this.startLocation = startLocation;
        this.lastLocationPoint = startLocation;
        this.options = options;

        WorkLocalStore workLocalStore = LocalStoreFactory.getLocalStore(WorkLocalStore.class);
        currentWorkingCity = workLocalStore.getWorkingIdCity();

        // Depending on the work setting, the zone is either detected from the location or taken
        // from the driver's manual choice.
        inCityLocationVerifier = createInCityLocationVerifierInstance(context, workSettingsLocalStore.isAutoDetectOutCityModeEnabled());

        taximeterTimer = new TaximeterTimer();
        taximeterTimer.start(this);

        eventBus.register(this);

        // A known start point seeds the route and the zone flag; without one, the first tracked
        // fix becomes the start in updateLocationPoints.
        if (startLocation != null) {
            boolean inCity = inCityLocationVerifier.isLocationInCity(startLocation, currentWorkingCity);
            tripRouteBuilder.addTripLocationPoint(inCity, startLocation);
            lastLocationPointInCity = inCity;
        } else {
            lastLocationPointInCity = true;
        }

        taximeterChangeLogsAvailable = workSettingsLocalStore.isTaximeterDebugModeAvailable();
        // A CopyOnWriteArrayList allows concurrent appends and reads; otherwise the list is an
        // immutable empty list, which is why each add in this class is guarded by
        // taximeterChangeLogsAvailable.
        if (taximeterChangeLogsAvailable) {
            changeLogs = new CopyOnWriteArrayList<>();
            String logEntry = TaximeterChangeLogBuilder.buildTaximeterCreatedLogEntry(minDistanceToFireAutoQuitDuringIdleAccuracy,
                    freeWaitingClientDistanceAccuracy,
                    currentWorkingCity,
                    this.startLocation, lastLocationPointInCity);
            changeLogs.add(logEntry);
        } else {
            changeLogs = Collections.emptyList();
        }

        // Starting in prepared means the first ticks count as decision time before leaving for the
        // client.
        status = TaximeterStatus.prepared;

        LogUtils.LOGI(TAG, "Taximeter created: %s [#%s] -> toClientTripDelayWarningTimeout=%s sec", this, Integer.toHexString(System.identityHashCode(this)), toClientTripDelayWarningTimeoutInSeconds);
    }

    @Override
    @NonNull
    public String getIdOrder() {
        return taximeterDataProvider.getIdOrder();
    }

    @Override
    public boolean isCreatedFromOrder() {
        return taximeterDataProvider.isTaximeterCreatedFromOrder();
    }

    @NonNull
    @Override
    public Order getOriginalOrder() {
        return taximeterDataProvider.getOriginalOrder();
    }

    @Override
    public void preRunning(@NonNull ChangeStatusReason reason) {
        setStatus(TaximeterStatus.pre_running);
        if (taximeterChangeLogsAvailable) {
            String logEntry = TaximeterChangeLogBuilder.buildTaximeterPreRunningLogEntry(reason);
            changeLogs.add(logEntry);
        }
    }

    @Override
    public void startWaitingClient(@NonNull ChangeStatusReason reason) {
        if (inCityDistance > 0.01) {
            inCityTripToClientDistance = BigDecimal.valueOf(inCityDistance).setScale(3, RoundingMode.HALF_UP);
            inCityDistance = 0.0;
        }

        if (outCityDistance > 0.01) {
            outCityTripToClientDistance = BigDecimal.valueOf(outCityDistance).setScale(3, RoundingMode.HALF_UP);
            outCityDistance = 0.0;
        }

        // Waiting uses the idle status; onSecondPassed then splits its seconds between free
        // waiting and paid idle.
        setStatus(TaximeterStatus.idle);
        if (taximeterChangeLogsAvailable) {
            String logEntry = TaximeterChangeLogBuilder.buildTaximeterStartWaitingClientLogEntry(reason);
            changeLogs.add(logEntry);
        }
    }

    @Override
    public void idle(@NonNull ChangeStatusReason reason) {
        setStatus(TaximeterStatus.idle);
        if (taximeterChangeLogsAvailable) {
            String logEntry = TaximeterChangeLogBuilder.buildTaximeterIdleLogEntry(reason);
            changeLogs.add(logEntry);
        }
    }

    @Override
    public void resume(@NonNull ChangeStatusReason reason) {
        if (status == TaximeterStatus.suspend) {
            taximeterTimer.resume(this);
        }
        setStatus(TaximeterStatus.running);
        userSpecifiedToPayCost = null;
        if (taximeterChangeLogsAvailable) {
            String logEntry = TaximeterChangeLogBuilder.buildTaximeterResumeLogEntry(reason);
            changeLogs.add(logEntry);
        }
    }

    @Override
    public void suspend(@NonNull ChangeStatusReason reason) {
        setStatus(TaximeterStatus.suspend);
        // With the timer paused no counter advances, and updateDistance only suspends the route
        // for fixes in this status.
        taximeterTimer.suspend();
        if (taximeterChangeLogsAvailable) {
            String logEntry = TaximeterChangeLogBuilder.buildTaximeterSuspendLogEntry(reason);
            changeLogs.add(logEntry);
        }
    }

    @Override
    public void onSecondPassed(int second) {

        if (status == TaximeterStatus.prepared) {

            totalDecisionBeforeLeftToClientTime.incrementAndGet();

        } else if (status == TaximeterStatus.pre_running) {

            if (lastLocationPointInCity) {
                totalTripToClientInCityTime.incrementAndGet();
            } else {
                totalTripToClientOutCityTime.incrementAndGet();
            }

            int totalToClientTime = totalTripToClientInCityTime.get() + totalTripToClientOutCityTime.get();
            // The sum grows by one per tick, so an exact match posts the warning only once, on the
            // tick that reaches the timeout.
            if (totalToClientTime == toClientTripDelayWarningTimeoutInSeconds) {
                eventBus.post(new ToClientTripDelayWarningEvent(getIdOrder()));
            }

        } else if (status == TaximeterStatus.idle) {

            // Waiting seconds stay free until the rule in isFreeWaitingTimeAvailable fails; after
            // that they count as paid idle.
            if (isFreeWaitingTimeAvailable()) {
                totalWaitingClientTime.incrementAndGet();
            } else {
                totalIdleTime.incrementAndGet();
            }

        } else if (status == TaximeterStatus.running) {

            // The zone comes from the latest fix or the manual flag, not from a fresh check.
            if (lastLocationPointInCity) {
                inCityPassedSeconds.incrementAndGet();
            } else {
                outCityPassedSeconds.incrementAndGet();
            }

        }

        LogUtils.LOGD(TAG, "status=%s, totalWaitingTime=%s, totalIdleTime=%s, inCityPassed=%s, outCityPassed=%s, totalDecisionTimeBefLeft=%s, tripToClientInCity=%s, tripToClientOutCity=%s",
                status, totalWaitingClientTime, totalIdleTime, inCityPassedSeconds, outCityPassedSeconds,
                totalDecisionBeforeLeftToClientTime, totalTripToClientInCityTime, totalTripToClientOutCityTime);
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(NetworkStateMonitorChecker.NetworkStateChangedEvent networkStateChangedEvent) {
        // Network and GPS state changes only write change-log entries and have no effect when
        // debug mode is off.
        if (taximeterChangeLogsAvailable) {
            handleStateChangedEvent(networkStateChangedEvent, ChangeCalculateDistanceReason.net);
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(LocationTracker.GPSStateEvent gpsStateEvent) {
        if (taximeterChangeLogsAvailable) {
            handleStateChangedEvent(gpsStateEvent, ChangeCalculateDistanceReason.gps);
        }
    }

    /**
     * Online maps to an enable-calculation entry and offline to a disable entry, tagged with the
     * source name.
     */
    private void handleStateChangedEvent(AbstractStateChangedEvent event, ChangeCalculateDistanceReason reason) {
        if (event.isOnline()) {
            String enableDistanceCalculationLogEntry = TaximeterChangeLogBuilder.buildTaximeterEnableCalculateDistanceLogEntry(reason.name());
            changeLogs.add(enableDistanceCalculationLogEntry);
        } else {
            String disableDistanceCalculationLogEntry = TaximeterChangeLogBuilder.buildTaximeterDisableCalculateDistanceLogEntry(reason.name());
            changeLogs.add(disableDistanceCalculationLogEntry);
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public synchronized void onEvent(LocationTracker.LocationTrackEvent locationTrackEvent) {
        LocationPoint currentLocationPoint = locationTrackEvent.getLocationPoint();

        boolean currentLocationInCity = inCityLocationVerifier.isLocationInCity(currentLocationPoint, currentWorkingCity);
        if (lastLocationPoint != null) {
            // Distance is measured from the previous fix to this one and booked under this fix's
            // zone.
            updateDistance(status, currentLocationPoint, currentLocationInCity);

            if (taximeterChangeLogsAvailable) {
                String updateDistanceLogEntry = TaximeterChangeLogBuilder.buildTaximeterUpdateDistance(lastLocationPoint, currentLocationPoint, status);
                changeLogs.add(updateDistanceLogEntry);
            }
        }


        // Runs for every fix, even when the status ignored the distance, so the next segment
        // always starts at the latest point.
        updateLocationPoints(currentLocationPoint, currentLocationInCity);
    }

    private void updateDistance(TaximeterStatus currentStatus, LocationPoint currentLocationPoint, boolean currentLocationInCity) {
        // currentStatus is captured by the caller, so a switch made inside this call (prepared to
        // pre_running, idle to running) does not send the same fix through a second branch.
        double distance = MapUtils.calculateDistance(lastLocationPoint, currentLocationPoint);

        if (currentStatus == TaximeterStatus.prepared) {

            // While prepared, distance goes into the totals, and startWaitingClient later moves it
            // into the trip-to-client fields.
            incrementTotalDistance(currentLocationInCity, distance);

            if (workSettingsLocalStore.isAutoQuitFromAcceptedOrderState()) {
                // Collects distance toward leaving for the client automatically; preRunning then
                // resets it through setStatus.
                distanceDuringIdle += distance;

                // preRunning() resets distanceDuringIdle through setStatus, so the auto event is
                // posted once.
                if (distanceDuringIdle > minDistanceToFireAutoLeftToClientAccuracy) {

                    preRunning(ChangeStatusReason.auto);
                    eventBus.post(new AutoChangeOrderStatusEvent(getIdOrder()));
                }
            }
            tripRouteBuilder.addTripLocationPoint(currentLocationInCity, currentLocationPoint);
        }

        // pre_running matches no branch here, so its fixes change neither the totals nor the
        // route.
        if (currentStatus == TaximeterStatus.running) {

            incrementTotalDistance(currentLocationInCity, distance);
            tripRouteBuilder.addTripLocationPoint(currentLocationInCity, currentLocationPoint);

        } else if (currentStatus == TaximeterStatus.idle) {

            // With a 50 m setting the threshold is 0.05 km; fixes 0.02 km apart add up to 0.06 km
            // on the third, which exceeds it and resumes the ride.
            if (workSettingsLocalStore.isAutoQuitFromIdleState()) {

                distanceDuringIdle += distance;

                if (distanceDuringIdle > minDistanceToFireAutoQuitDuringIdleAccuracy) {

                    // The whole collected distance is booked at once under the current fix's zone;
                    // below the threshold nothing is booked and no route point is added.
                    incrementTotalDistance(currentLocationInCity, distanceDuringIdle);
                    tripRouteBuilder.addTripLocationPoint(currentLocationInCity, currentLocationPoint);
                    resume(ChangeStatusReason.auto);
                    eventBus.post(new AutoChangeOrderStatusEvent(getIdOrder()));

                }

            } else {
                // Without auto-quit, idle movement is neither counted nor added to the route, and
                // the route is marked suspended instead.
                tripRouteBuilder.suspend();
            }

        } else if (currentStatus == TaximeterStatus.suspend) {
            tripRouteBuilder.suspend();
        }
    }

    private void updateLocationPoints(LocationPoint currentLocationPoint, boolean currentLocationInCity) {
        // Only the first known point becomes the start; later fixes never replace it.
        if (startLocation == null) {
            startLocation = currentLocationPoint;
        }

        lastLocationPoint = currentLocationPoint;

        lastLocationPointInCity = currentLocationInCity;
    }

    private void incrementTotalDistance(boolean inCity, double distance) {
        if (inCity) {
            inCityDistance += distance;
        } else {
            outCityDistance += distance;
        }
    }

    @Override
    public void release() {
        // The checks let release skip steps that were already done, so a repeated call does not
        // unregister or shut down twice.
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
            LogUtils.LOGI(TAG, "Taximeter released: %s [#%s]", this, Integer.toHexString(System.identityHashCode(this)));
        }

        if (taximeterTimer.isStarted()) {
            taximeterTimer.shutdown();
        }
    }

    @Override
    @NonNull
    public BigDecimal getTotalDistanceInCity() {
        // Rounds half up to three decimals, e.g. 2.3456 km gives 2.346.
        return BigDecimal.valueOf(inCityDistance).setScale(3, RoundingMode.HALF_UP);
    }

    @Override
    @NonNull
    public BigDecimal getTotalDistanceOutCity() {
        return BigDecimal.valueOf(outCityDistance).setScale(3, RoundingMode.HALF_UP);
    }

    @Override
    public int getTotalDurationInCity() {
        return inCityPassedSeconds.get();
    }

    @Override
    public int getTotalDurationOutCity() {
        return outCityPassedSeconds.get();
    }

    @Override
    public boolean isFreeWaitingTimeAvailable() {
        // Depends on TaximeterStatus declaration order: statuses declared before running are
        // always free. Otherwise waiting is free while the ride's total distance is under the
        // setting, e.g. 300 m gives 0.3 km.
        return status.ordinal() < TaximeterStatus.running.ordinal() ||
                (inCityDistance + outCityDistance) < freeWaitingClientDistanceAccuracy;
    }

    @Override
    public int getWaitingClientTime() {
        return totalWaitingClientTime.get();
    }

    @Override
    public int getIdleTime() {
        return totalIdleTime.get();
    }

    @Override
    public int getTotalDecisionBeforeLeftToClientTime() {
        return totalDecisionBeforeLeftToClientTime.get();
    }

    @Override
    public int getTotalTripToClientInCityTime() {
        return totalTripToClientInCityTime.get();
    }

    @Override
    public int getTotalTripToClientOutCityTime() {
        return totalTripToClientOutCityTime.get();
    }

    @Override
    @Nullable
    public BigDecimal getInCityTripToClientDistance() {
        return inCityTripToClientDistance;
    }

    @Override
    @Nullable
    public BigDecimal getOutCityTripToClientDistance() {
        return outCityTripToClientDistance;
    }

    @Override
    @NonNull
    public Rate getRate() {
        return rate;
    }

    @Override
    @NonNull
    public TaximeterOptions getOptions() {
        return options;
    }

    @Override
    public long getStartedUnixTime() {
        // Taken from the timer, which was started in the constructor.
        return taximeterTimer.getStartedUnixTime();
    }

    @Override
    public boolean isDriverCustomCostPresent() {
        return userSpecifiedToPayCost != null;
    }

    @Override
    @NonNull
    public BigDecimal getDriverCustomCost() {
        return userSpecifiedToPayCost;
    }

    @Override
    public void setUserSpecifiedToPayCost(@NonNull BigDecimal userSpecifiedToPayCost) {
        this.userSpecifiedToPayCost = userSpecifiedToPayCost;
    }

    @Override
    public boolean isChangeLogsAvailable() {
        return taximeterChangeLogsAvailable;
    }

    @Override
    @NonNull
    public List<String> getWritableChangeLogs() {
        // Returns the live list itself; when debug mode is off it is the immutable empty list.
        return changeLogs;
    }

    @Override
    public int getTotalClientWaitingAndIdleTime() {
        // Sum of free-waiting and paid idle seconds.
        return totalWaitingClientTime.get() + totalIdleTime.get();
    }

    @Override
    @NonNull
    public LocationPoint getStartLocation() {
        // The given start point or the first tracked fix.
        return startLocation;
    }

    @Override
    @NonNull
    public LocationPoint getCurrentLocation() {
        return lastLocationPoint;
    }

    @Override
    public boolean isCurrentLocationInCity() {
        return lastLocationPointInCity;
    }

    @Override
    @NonNull
    public TaximeterStatus getStatus() {
        return status;
    }

    private void setStatus(TaximeterStatus status) {
        // Zeroing the collected distance on every change means each automatic switch needs fresh
        // movement after the status change. It also keeps the prepared branch from firing again
        // once preRunning has run.
        this.status = status;

        distanceDuringIdle = 0.0;
    }

    @Override
    @NonNull
    public List<ServiceItem> getServices() {
        return options.getServices();
    }

    @Override
    public void updateServices(@NonNull List<ServiceItem> serviceIds) {
        this.options.setServices(serviceIds);
    }

    @Override
    public boolean isChangeLogAvailable() {
        return taximeterChangeLogsAvailable;
    }

    @NonNull
    @Override
    public List<String> getReadOnlyChangeLogs() {
        // A read-only view backed by the live list, so later entries show through.
        return Collections.unmodifiableList(changeLogs);
    }

    @NonNull
    @Override
    public TripRoute getCurrentTripRoute() {
        // Builds a route from the points collected so far on each call.
        return tripRouteBuilder.build();
    }

    @Nullable
    @Override
    public String getCurrentWorkingCity() {
        return currentWorkingCity;
    }

    @Override
    public boolean isCustomInCityLocationSupported() {
        // Manual zone setting is supported only when the zone is not auto-detected.
        return inCityLocationVerifier instanceof ManualInCityLocationVerifier;
    }

    @Override
    public void setCustomInCityLocation(boolean inCityLocation) {
        // With the manual verifier, later fixes keep this zone because the verifier returns this
        // flag; with auto-detection the next fix overwrites it.
        lastLocationPointInCity = inCityLocation;
    }

    private InCityLocationVerifier createInCityLocationVerifierInstance(Context context, boolean autoDetectOutCityZone) {
        return autoDetectOutCityZone ?
                ComponentFactory.createInCityLocationVerifier(context) :
                new ManualInCityLocationVerifier();
    }

    /**
     * Returns the last zone flag whatever the location, so the zone changes only through
     * setCustomInCityLocation.
     */
    private final class ManualInCityLocationVerifier implements InCityLocationVerifier {
        @Override
        public boolean isLocationInCity(LocationPoint locationPoint, String currentWorkingCity) {
            return lastLocationPointInCity;
        }
    }

    /**
     * The constant names are written into the change-log entries through name().
     */
    private enum ChangeCalculateDistanceReason {
        gps, net;
    }

}
