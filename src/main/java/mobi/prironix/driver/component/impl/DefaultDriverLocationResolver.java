/*
 * Resolves a driver's location point into a stored account location on an EventBus background
 * thread, then reports the outcome by posting an instance of the result event class the caller
 * chose. The public resolveCurrentDriverLocation posts a StartResolveEvent to this same object.
 * Its handler either sends the point straight to the work update endpoint, when it lies inside the
 * stored locality, or first asks the location endpoint to resolve it. Each REST response returns
 * as its own event type carrying the args Bundle, and that Bundle holds the driver location and
 * the result class, so every later step can build the final success or failed event. The instance
 * registers on the bus in its constructor, so onDestroy must run to unregister it.
 */
package mobi.prironix.driver.component.impl;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import mobi.prironix.common.component.ManagedFragmentComponent;
import mobi.prironix.common.event.AbstractRestResultEvent;
import mobi.prironix.common.event.EventFactory;
import mobi.prironix.common.model.exception.CountryMismatchLocationException;
import mobi.prironix.common.model.location.AccountLocation;
import mobi.prironix.common.model.location.LocationPoint;
import mobi.prironix.common.model.rest.common.EmptyBodyResponse;
import mobi.prironix.common.model.rest.common.LocationResolveResponse;
import mobi.prironix.common.rest.CallbackBuilder;
import mobi.prironix.common.rest.RestService;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.storage.LocationLocalStore;
import mobi.prironix.common.ui.fragment.BaseFragment;
import mobi.prironix.common.utils.AndroidUtils;
import mobi.prironix.common.utils.CrashlyticsUtils;
import mobi.prironix.common.utils.DateTimeUtils;
import mobi.prironix.common.utils.LogUtils;
import mobi.prironix.driver.ComponentFactory;
import mobi.prironix.driver.component.DriverLocationResolver;
import mobi.prironix.driver.component.InCityLocationVerifier;
import mobi.prironix.driver.event.NewRegionDetectedEvent;
import mobi.prironix.driver.rest.LocationRestService;
import mobi.prironix.driver.rest.WorkRestService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DefaultDriverLocationResolver implements DriverLocationResolver, ManagedFragmentComponent {

    private static final String TAG = LogUtils.makeLogTag(DefaultDriverLocationResolver.class);

    /**
     * Bundle keys under which the location and the caller's result class travel through each REST
     * callback; both response handlers read the result class back from RESULT_EVENT_CLASS.
     */
    private static final String DRIVER_LOCATION = "a";
    private static final String RESULT_EVENT_CLASS = "b";

    /**
     * The default bus is shared by the whole process; this object both posts its own steps and
     * receives them through it, and EventBus dispatches each event by its class.
     */
    private final EventBus eventBus = EventBus.getDefault();

    private final LocationLocalStore locationLocalStore;
    private final InCityLocationVerifier inCityLocationVerifier;
    private final String language;

    public DefaultDriverLocationResolver(Context context) {
        // Registration happens at construction, before any call, so every instance stays
        // subscribed until onDestroy.
        eventBus.register(this);
        locationLocalStore = LocalStoreFactory.getLocalStore(LocationLocalStore.class);
        inCityLocationVerifier = ComponentFactory.createInCityLocationVerifier(context);
        language = AndroidUtils.getLocale(context).getLanguage();
    }

    public DefaultDriverLocationResolver(BaseFragment baseFragment) {
        // Uses the fragment's context for the stores and verifier, then passes the fragment to
        // setBaseFragment.
        this(baseFragment.getContext());
        setBaseFragment(baseFragment);
    }

    @Override
    public void resolveCurrentDriverLocation(@NonNull LocationPoint driverLocation, @NonNull Class<? extends AbstractDriverLocationResolveEvent> resultEventClass) {
        // Returns immediately; the work continues in onEvent(StartResolveEvent) on a bus
        // background thread, and the caller learns the result only from the posted result event.
        eventBus.post(new StartResolveEvent(driverLocation, resultEventClass));
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(final StartResolveEvent event) {
        try {
            AccountLocation currentDriverLocation = new AccountLocation(event.locationPoint);
            Bundle args = createArgs(currentDriverLocation, event.resultEventClass);
            final String currentLocality = locationLocalStore.getCurrentLocality();
            // With no stored locality the in-city check is skipped, and the point always goes to
            // the remote resolve.
            if (currentLocality != null) {
                if (inCityLocationVerifier.isLocationInCity(event.locationPoint, currentLocality)) {
                    // Inside the known city the raw point is stored and reported directly, so the
                    // resolve request is skipped.
                    locationLocalStore.updateSettings(event.locationPoint);
                    updateCurrentDriverLocation(currentDriverLocation, args);
                    return;
                }
            }
            resolveCurrentDriverLocation(currentDriverLocation, args);
        } catch (Throwable e) {
            // Any throwable here, including one from the verifier's sector lookup, is logged as
            // non-fatal and turned into a failed event of the caller's class.
            CrashlyticsUtils.logNonFatalException(e);
            eventBus.post(EventFactory.createFailedEvent(event.resultEventClass, e));
        }
    }

    private Bundle createArgs(AccountLocation currentDriverLocation, Class<? extends AbstractDriverLocationResolveEvent> resultEventClass) {
        Bundle args = new Bundle();
        args.putParcelable(DRIVER_LOCATION, currentDriverLocation);
        args.putSerializable(RESULT_EVENT_CLASS, resultEventClass);
        return args;
    }

    /**
     * Coordinates are passed longitude first; the response comes back as a
     * ResolveLocationResponseEvent with args attached.
     */
    private void resolveCurrentDriverLocation(AccountLocation currentDriverLocation, Bundle args) {
        RestService.getService(LocationRestService.class)
                .resolveLocation(currentDriverLocation.getLng(),
                        currentDriverLocation.getLat())
                .enqueue(CallbackBuilder.buildCallback(ResolveLocationResponseEvent.class, args));
    }

    // //////////////// Update current location ///////////////////
    private void updateCurrentDriverLocation(AccountLocation currentDriverLocation, Bundle args) {
        // Sends the current time in millis with the coordinates; the response comes back as an
        // UpdateCurrentLocationEvent.
        RestService.getService(WorkRestService.class)
                .updateCurrentLocation(DateTimeUtils.nowInMillis(),
                        currentDriverLocation.getLng(),
                        currentDriverLocation.getLat())
                .enqueue(CallbackBuilder.buildCallback(UpdateCurrentLocationEvent.class, args));
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(final ResolveLocationResponseEvent event) {
        invokeIfSuccess(event, successEvent -> {
            // When the stored account country equals the resolved country id, the resolver posts
            // NewRegionDetectedEvent, stores a new AccountLocation built with the device language,
            // and sends that location on. Otherwise the caller gets a success-typed event that
            // carries CountryMismatchLocationException, so callers must check the throwable, not
            // only the event type.
            if (locationLocalStore.getAccountLocation().getCountry().equals(event.getModel().getCountry().getId())) {
                eventBus.post(new NewRegionDetectedEvent());
                AccountLocation accountLocation = new AccountLocation(event.getModel(), language);
                locationLocalStore.updateSettings(accountLocation);
                // Forwarding the same args keeps the caller's result class available to the update
                // step.
                updateCurrentDriverLocation(accountLocation, successEvent.getArgs());
            } else {
                AbstractDriverLocationResolveEvent resultEvent = (AbstractDriverLocationResolveEvent) EventFactory.createSuccessEvent((Class) event.getArgs().getSerializable(RESULT_EVENT_CLASS));
                resultEvent.setThrowable(new CountryMismatchLocationException());
                eventBus.post(resultEvent);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(final UpdateCurrentLocationEvent event) {
        // Read before invokeIfSuccess so the lambda can build the success event of the caller's
        // class.
        Class<? extends AbstractDriverLocationResolveEvent> resultEventClass = (Class<? extends AbstractDriverLocationResolveEvent>) event.getArgs().getSerializable(RESULT_EVENT_CLASS);
        invokeIfSuccess(event, successEvent -> eventBus.post(EventFactory.createSuccessEvent(resultEventClass)));
    }

    /**
     * Shared tail for both REST responses. On success it runs the action. Otherwise it logs and
     * posts a failed event that wraps the REST event. If the action throws, the throwable is
     * logged as non-fatal and posted in a failed event instead.
     */
    private <T> void invokeIfSuccess(AbstractRestResultEvent<T> event, SuccessAction<AbstractRestResultEvent<T>> action) {
        Class<? extends AbstractDriverLocationResolveEvent> resultEventClass = (Class<? extends AbstractDriverLocationResolveEvent>) event.getArgs().getSerializable(RESULT_EVENT_CLASS);
        try {
            if (event.isSuccess()) {
                action.accept(event);
            } else {
                if (event.getThrowable() != null) {
                    LogUtils.LOGE(TAG, "Process current location failed: %s", event.getThrowable(), event.getThrowable().getMessage());
                } else {
                    LogUtils.LOGE(TAG, "Process current location failed: %s", event);
                }
                eventBus.post(EventFactory.createFailedEvent(resultEventClass, event));
            }
        } catch (Throwable throwable) {
            CrashlyticsUtils.logNonFatalException(throwable);
            eventBus.post(EventFactory.createFailedEvent(resultEventClass, throwable));
        }
    }

    @Override
    public void onDestroy() {
        // The isRegistered check makes repeat calls do nothing.
        if (eventBus.isRegistered(this))
            eventBus.unregister(this);
    }

    // //////////////// Event ///////////////////
    public static final class StartResolveEvent {
        private final LocationPoint locationPoint;
        private final Class<? extends AbstractDriverLocationResolveEvent> resultEventClass;

        /**
         * Built only by resolveCurrentDriverLocation; the class is public because a public
         * subscriber method takes it.
         */
        private StartResolveEvent(LocationPoint locationPoint, Class<? extends AbstractDriverLocationResolveEvent> resultEventClass) {
            this.locationPoint = locationPoint;
            this.resultEventClass = resultEventClass;
        }
    }

    /**
     * Empty subclasses whose distinct types route each REST response to its own onEvent overload.
     */
    public static final class ResolveLocationResponseEvent extends AbstractRestResultEvent<LocationResolveResponse> {
    }

    public static final class UpdateCurrentLocationEvent extends AbstractRestResultEvent<EmptyBodyResponse> {
    }

    /**
     * Callback run by invokeIfSuccess only when the REST event reports success.
     */
    private interface SuccessAction<T> {
        void accept(T event);
    }

}
