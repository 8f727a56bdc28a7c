/*
 * Shows the driver's map screen during a work session and drives starting and stopping that
 * session. When the activity is created, an active session is read from the local work store;
 * otherwise a start request is sent carrying the installed partner apps, and a successful reply
 * fills the stores and labels. In both cases the map is then requested, and its load callback
 * registers listeners and draws the driver marker, which each location event then redraws.
 * Stopping sends the worked time, and a successful reply records the stop, clears partner settings
 * and posts WorkStoppedEvent. Each request puts its send time into its args, and the response
 * handler reads it back from them.
 */
package mobi.prironix.driver.ui.fragment.work;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.prironix.common.event.AbstractRestResultEvent;
import mobi.prironix.common.map.Map;
import mobi.prironix.common.map.MapFactory;
import mobi.prironix.common.map.MapView;
import mobi.prironix.common.map.listeners.CameraMoveListener;
import mobi.prironix.common.map.listeners.CircleClickListener;
import mobi.prironix.common.map.listeners.MapLoadedListener;
import mobi.prironix.common.map.listeners.MarkerClickListener;
import mobi.prironix.common.map.objects.Circle;
import mobi.prironix.common.map.objects.Marker;
import mobi.prironix.common.model.location.AccountLocation;
import mobi.prironix.common.model.ui.ButtonAction;
import mobi.prironix.common.rest.RestService;
import mobi.prironix.common.storage.LocationLocalStore;
import mobi.prironix.common.ui.fragment.BaseDataLoaderFragment;
import mobi.prironix.common.ui.listener.HelpClickListener;
import mobi.prironix.common.utils.DateTimeUtils;
import mobi.prironix.common.utils.ExternalAppUtils;
import mobi.prironix.common.utils.FormatUtils;
import mobi.prironix.common.utils.SnackbarUtils;
import mobi.prironix.driver.ComponentFactory;
import mobi.prironix.driver.R;
import mobi.prironix.driver.PrironixApplication;
import mobi.prironix.driver.component.DriverOnCityMapDrawer;
import mobi.prironix.driver.component.LocationTracker;
import mobi.prironix.driver.event.LowBalanceEvent;
import mobi.prironix.driver.event.NewRegionDetectedEvent;
import mobi.prironix.driver.event.UpdateNavigationDrawerHeaderEvent;
import mobi.prironix.driver.event.WorkStartedEvent;
import mobi.prironix.driver.event.WorkStoppedEvent;
import mobi.prironix.driver.marketing.AppPackages;
import mobi.prironix.driver.model.local.WorkingCity;
import mobi.prironix.driver.model.rest.request.work.WorkStopRequest;
import mobi.prironix.driver.model.rest.response.work.PaymentRequiredResponse;
import mobi.prironix.driver.model.rest.response.work.WorkStartResponse;
import mobi.prironix.driver.model.rest.response.work.WorkStopResponse;
import mobi.prironix.driver.rest.WorkRestService;
import mobi.prironix.driver.storage.ApplicationSettingsLocalStore;
import mobi.prironix.driver.storage.PartnersLocalStore;
import mobi.prironix.driver.storage.WorkLocalStore;
import mobi.prironix.driver.ui.activity.ShowDataActivity;
import mobi.prironix.driver.ui.view.ToggleIndicatorButtonContainer;
import mobi.prironix.driver.utils.AppUtils;
import mobi.prironix.driver.utils.TapTargetPromptUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Is the event-bus subscriber and the callback target for the map, its markers, circles and
 * camera, and for the help button.
 */
public class WorkMapFragment extends BaseDataLoaderFragment implements MainActivityFragment, MapLoadedListener,
        MarkerClickListener, CircleClickListener, CameraMoveListener, HelpClickListener {
    /**
     * Bundle key for the request timestamp in seconds. It travels in the loading args to
     * WorkStartResponseEvent and WorkStopResponseEvent, so the stores record the time the request
     * was sent rather than the time the reply arrived.
     */
    private static final String NOW_IN_SECONDS = "a";

    private final PartnersLocalStore partnersLocalStore = getLocalStore(PartnersLocalStore.class);
    private final WorkLocalStore workLocalStore = getLocalStore(WorkLocalStore.class);
    private final LocationLocalStore locationLocalStore = getLocalStore(LocationLocalStore.class);
    private final ApplicationSettingsLocalStore applicationSettingsLocalStore
            = getLocalStore(ApplicationSettingsLocalStore.class);
    private ToggleIndicatorButtonContainer toggleIndicatorButtonContainer;
    private ViewGroup mapContainer;
    private MapView mapView;
    private LinearLayout balanceContainer;
    private TextView tvBalance;
    private LinearLayout endSessionContainer;
    private TextView tvEndSession;
    private LinearLayout locationNameContainer;
    private TextView tvLocationName;
    private Button btWorkStop;
    private Button btLaunchTaximeter;
    private ViewGroup vgConcurrent;
    /**
     * Created at the end of customizeFragment, and used both when the map loads and on every
     * location update.
     */
    private DriverOnCityMapDrawer driverOnCityMapDrawer;
    /**
     * Stays null until onMapLoaded succeeds, and location events that arrive before then are
     * ignored.
     */
    private Map map;

    public static WorkMapFragment newInstance() {
        return new WorkMapFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_work_map;
    }

    @Override
    protected void findViews(View view) {
        toggleIndicatorButtonContainer = view.findViewById(R.id.toggle_indicator_button_container);
        mapContainer = view.findViewById(R.id.map_container);
        balanceContainer = view.findViewById(R.id.balance_container);
        tvBalance = view.findViewById(R.id.tv_balance);
        endSessionContainer = view.findViewById(R.id.end_session_container);
        tvEndSession = view.findViewById(R.id.tv_end_session);
        locationNameContainer = view.findViewById(R.id.location_name_container);
        tvLocationName = view.findViewById(R.id.tv_location_name);
        btWorkStop = view.findViewById(R.id.bt_work_stop);
        btLaunchTaximeter = view.findViewById(R.id.btn_launch_taximeter);
        vgConcurrent = view.findViewById(R.id.vg_concurrent);
    }

    @Override
    protected void customizeFragment(boolean restored, @NonNull Bundle savedInstanceState) {
        // Registers first so that the @Subscribe handlers exist before any start or stop result
        // can be posted.
        eventBus.register(this);
        // The map implementation comes from the provider stored in settings. onCreate must get the
        // saved state here, before onActivityCreated calls getMapAsync.
        mapView = MapFactory.createMapView(this, mapContainer, applicationSettingsLocalStore.getMapProvider());
        mapView.onCreate(savedInstanceState);
        toggleIndicatorButtonContainer.setBaseFragment(this);
        toggleIndicatorButtonContainer.setCurrentValues();
        AppUtils.setOswaldTypeface(tvBalance, (PrironixApplication) getApplication(), Typeface.BOLD);
        AppUtils.setOswaldTypeface(tvEndSession, (PrironixApplication) getApplication(), Typeface.BOLD);
        setLocationName();
        // The balance label and the session-end label open the same balance screen.
        tvBalance.setOnClickListener(v -> getMainActivity().showCurrentBalance());
        tvEndSession.setOnClickListener(v -> getMainActivity().showCurrentBalance());
        locationNameContainer.setOnClickListener(v -> onLocationNameClick());
        vgConcurrent.setOnClickListener(v -> ShowDataActivity.showDriversConcurrent(this, vgConcurrent));
        btWorkStop.setOnClickListener(v -> onBtWorkStopClick());
        btLaunchTaximeter.setOnClickListener(v -> getMainActivity().onLaunchTaxometerClicked());
        //кнопка остановки работы становится доступной только через секунду после открытия экрана
        btWorkStop.setClickable(false);
        btWorkStop.postDelayed(() -> btWorkStop.setClickable(true), 1000);
        driverOnCityMapDrawer = ComponentFactory.createDriverOnCityMapDrawer(getContext());
    }

    private void onLocationNameClick() {
        // Opens the location description, then rebuilds the label from the stores right away.
        ShowDataActivity.showMyLocationDescription(this, locationNameContainer);
        setLocationName();
    }

    private void onBtWorkStopClick() {
        Bundle args = new Bundle();
        // One timestamp is used twice: for the work time sent to the server, and, through args,
        // for setWorkStopped in handleWorkStopResponseSuccess. Both therefore agree on the stop
        // moment.
        long nowInSeconds = DateTimeUtils.nowInSeconds();
        args.putLong(NOW_IN_SECONDS, nowInSeconds);
        int workTime = workLocalStore.getWorkTime(nowInSeconds);
        // The reply comes back as a WorkStopResponseEvent to onEvent(WorkStopResponseEvent).
        startActionLoading(RestService.getService(WorkRestService.class).stopWork(new WorkStopRequest(workTime)),
                WorkStopResponseEvent.class, args);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(NewRegionDetectedEvent event) {
        setLocationName();
    }

    /**
     * Builds the location label from the account location and, if one is set, the working city.
     * The account location must be non-null. Within each branch, a locality takes precedence over
     * a city, and a city takes precedence over the current location name.
     */
    private void setLocationName() {
        AccountLocation accountLocation = locationLocalStore.getAccountLocation();
        WorkingCity workingCity = workLocalStore.getWorkingCity();
        if (workingCity != null) {
            // With a working city, the second part of location_name_format is always the working
            // city's label.
            if (accountLocation.hasLocality()) {
                tvLocationName.setText(normalizeLocationName(getString(R.string.location_name_format,
                        accountLocation.getLocalityLabel(), workingCity.getCityLabel())));
            } else if (accountLocation.hasCity()) {
                // The account's city is compared to the working city's id. If they match, the
                // label shows only the working city label, so the same city is not shown twice.
                // Otherwise both labels are passed through location_name_format.
                if (accountLocation.getCity().equals(workingCity.getIdCity())) {
                    tvLocationName.setText(normalizeLocationName(workingCity.getCityLabel()));
                } else {
                    tvLocationName.setText(normalizeLocationName(getString(R.string.location_name_format,
                            accountLocation.getCityLabel(), workingCity.getCityLabel())));
                }
            } else {
                tvLocationName.setText(normalizeLocationName(getString(R.string.location_name_format,
                        accountLocation.getCurrentLocationName(), workingCity.getCityLabel())));
            }
        } else {
            // With no working city, the account location supplies both parts: its locality with
            // its own city label, or else its city label alone, or else the current location name.
            if (accountLocation.hasLocality()) {
                tvLocationName.setText(normalizeLocationName(getString(R.string.location_name_format,
                        accountLocation.getLocalityLabel(), accountLocation.getCityLabel())));
            } else if (accountLocation.hasCity()) {
                tvLocationName.setText(normalizeLocationName(accountLocation.getCityLabel()));
            } else {
                tvLocationName.setText(normalizeLocationName(accountLocation.getCurrentLocationName()));
            }
        }
    }

    /**
     * Shortens the label in landscape only. For example, a 60-char name becomes its first 47 chars
     * plus "...", 50 in total. In portrait the limit is Integer.MAX_VALUE, which no length can
     * exceed, so maxLen - 3 is computed only in the landscape case.
     */
    private String normalizeLocationName(String locationName) {
        int maxLen;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            maxLen = 50;
        } else {
            maxLen = Integer.MAX_VALUE;
        }
        if (locationName.length() > maxLen) {
            return locationName.substring(0, maxLen - 3) + "...";
        }
        return locationName;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //после создания Активити интент больше не нужен
        getMainActivity().setIntent(null);
        // An active session needs no network call: the balance and session end come from the
        // store, and the map is requested at once.
        if (workLocalStore.isWorkActive()) {
            tvBalance.setText(FormatUtils.format(workLocalStore.getBalance(), getContext()));
            tvEndSession.setText(AppUtils.getEndSessionLocalTime(getContext(), workLocalStore.getEndSessionAsISO8601String()));
            mapView.getMapAsync(this);
        } else {
            //=>работы не ведется, пытаемся стартовать работу, при этом работа может завершиться неудачей!
            Bundle fragmentArgs = new Bundle();
            long now = DateTimeUtils.nowInSeconds();
            // Read back in handleWorkStartResponseSuccess as the session start time.
            fragmentArgs.putLong(NOW_IN_SECONDS, now);
            String packages = getInstalledPackages();
            // Uses init loading, not action loading, and the reply arrives as a
            // WorkStartResponseEvent.
            startInitLoading(RestService.getService(WorkRestService.class).startWork(packages),
                    WorkStartResponseEvent.class, fragmentArgs
            );
        }
    }

    /**
     * Joins the entries of AppPackages.NAMES that are installed, in list order, with commas and no
     * leading or trailing comma. For example, if only the first and third are installed, the
     * result is "first,third". If none are installed, the result is an empty string.
     */
    private String getInstalledPackages() {
        StringBuilder sb = new StringBuilder();
        for (String name : AppPackages.NAMES) {
            if (ExternalAppUtils.isAppInstalled(getContext(), name)) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(name);
            }
        }
        return sb.toString();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(WorkStartResponseEvent event) {
        // Three outcomes. Success hides the loading state and applies the reply. A
        // payment-required error posts LowBalanceEvent and refreshes the balance from the error
        // body. Any other error goes to the shared handleError.
        if (event.isSuccess()) {
            hideLoading();
            handleWorkStartResponseSuccess(event.getModel(), event.getArgs());
        } else if (event.isPaymentRequired()) {
            eventBus.post(new LowBalanceEvent());
            //при недостаточном балансе обновляем свой баланс
            PaymentRequiredResponse model = event.getErrorBodyAs(PaymentRequiredResponse.class);
            workLocalStore.updateBalance(model);
            getMainActivity().showCurrentBalance();
        } else {
            handleError(event);
        }
    }

    private void handleWorkStartResponseSuccess(WorkStartResponse response, Bundle fragmentArgs) {
        //получен ответ без ошибок
        workLocalStore.setWorkStarted(response, fragmentArgs.getLong(NOW_IN_SECONDS, -1), locationLocalStore.getAccountLocation());
        // Partner settings are replaced when the reply has them, and wiped otherwise, so settings
        // from an earlier session never persist.
        if (response.isPartnersPresent()) {
            partnersLocalStore.updateSettings(response.getPartners());
        } else {
            partnersLocalStore.clearAll();
        }
        tvBalance.setText(FormatUtils.format(response.getBalance().getBalance(), getContext()));
        tvEndSession.setText(AppUtils.getEndSessionLocalTime(getContext(), response.getEndSession()));
        // The map is requested only after a successful start. A failed start leaves the map
        // unrequested, so map is still null.
        mapView.getMapAsync(this);
        // Runs after setWorkStarted so the label is built from the updated store.
        setLocationName();
        // Tells other components whether the server opened a new session or continued an existing
        // one.
        eventBus.post(new WorkStartedEvent(response.isNewSession()));
    }

    @Override
    public void onMapLoaded(@NonNull final Map map) {
        // The map can finish loading after the fragment's state becomes invalid; if so, it is
        // neither kept nor given listeners.
        if (isFragmentStateInValid()) {
            return;
        }
        this.map = map;
        map.setMarkerClickListener(this);
        map.setCameraMoveListener(this);
        map.setCircleClickListener(this);
        // Uses the stored account location, because no LocationTrackEvent may have arrived yet.
        AccountLocation accountLocation = locationLocalStore.getAccountLocation();
        //при запуске выводим метку текущей позиции
        driverOnCityMapDrawer.drawDriverOnCityMap(map, accountLocation.getLocationPoint());
    }

    @Override
    public void onMapLoadFailed(@NonNull Exception exception) {
        if (isFragmentStateInValid()) {
            return;
        }
        // Shows a full-screen error whose retry button clears the loading state and calls
        // getMapAsync again. That call leads back to onMapLoaded, or back here.
        showFullScreenError(false,
                R.drawable.picture_external_storage_warning,
                getString(R.string.error_external_storage_disabled),
                new ButtonAction(R.string.btn_try_again) {
                    @Override
                    public void run() {
                        hideLoading();
                        mapView.getMapAsync(WorkMapFragment.this);
                    }
                }
        );
    }

    @Override
    public boolean onMarkerClick(@NonNull Marker marker) {
        // Every marker opens the same preview with no source view, and returning true consumes the
        // click.
        ShowDataActivity.showPreviewAllData(this, null);
        return true;
    }

    @Override
    public boolean onCircleClick(@NonNull Circle circle) {
        // The circle's tag is cast to String and used as the snackbar text.
        String label = (String) circle.getTag();
        SnackbarUtils.showMediumSnackbar(getContainer(), label);
        return true;
    }

    /**
     * перерисовываем метку местоположения автомобиля.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(LocationTracker.LocationTrackEvent event) {
        // Location updates can arrive before the map loads.
        if (map != null) {
            driverOnCityMapDrawer.drawDriverOnCityMap(map, event.getLocationPoint());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(WorkStopResponseEvent event) {
        // On success the stop is recorded; any error goes to the shared handleError.
        if (event.isSuccess()) {
            handleWorkStopResponseSuccess(event.getModel(), event.getArgs());
        } else {
            handleError(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(UpdateNavigationDrawerHeaderEvent event) {
        // Re-reads the balance from the store whenever the drawer header is refreshed.
        tvBalance.setText(FormatUtils.format(workLocalStore.getBalance(), getContext()));
    }

    private void handleWorkStopResponseSuccess(WorkStopResponse response, Bundle fragmentArgs) {
        // Stores the returned balance and the request time captured in onBtWorkStopClick, with -1
        // if it is missing.
        workLocalStore.setWorkStopped(response.getBalance(), fragmentArgs.getLong(NOW_IN_SECONDS, -1));
        partnersLocalStore.clearAll();
        // The response is passed along so listeners can read the stop result.
        eventBus.post(new WorkStoppedEvent(response));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the map view, and keeps the screen on only while the fragment
        // is resumed.
        mapView.onResume();
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // onLowMemory can arrive before customizeFragment has created the map view.
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onDestroyView() {
        // The map view is destroyed before the base class tears down the view hierarchy.
        mapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onCameraIdle() {
        // Restores the overlay panels hidden by a gesture.
        balanceContainer.setVisibility(View.VISIBLE);
        endSessionContainer.setVisibility(View.VISIBLE);
        locationNameContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        //1 - камера сдвинута жестом пользователя
        if (reason == REASON_GESTURE) {
            balanceContainer.setVisibility(View.GONE);
            endSessionContainer.setVisibility(View.GONE);
            locationNameContainer.setVisibility(View.GONE);
        } else {
            onCameraIdle();
        }
    }

    @Override
    public void onHelpClicked() {
        // No tour is shown while data is loading or after a loading error.
        if (isDataLoadingError() || isProgress()) {
            SnackbarUtils.showShortSnackbar(getContainer(), R.string.help_not_available);
        } else {
            Activity activity = getMainActivity();
            // Builds the tour in screen order. The map step is added only if the map view has a
            // view, and the taximeter step only if that button exists in the layout.
            createTapTargetSequence()
                    .addIfNotNull(mapView.getView(),
                            () -> TapTargetPromptUtils.rectViewPrompt(activity, mapView.getView(),
                                    R.string.help_work_map_title, R.string.help_work_map_description)
                    )
                    .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, balanceContainer,
                            R.string.help_work_map_balance_title, R.string.help_work_map_balance_description))
                    .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, endSessionContainer,
                            R.string.help_work_map_end_session_title, R.string.help_work_map_end_session_description))
                    .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, locationNameContainer,
                            R.string.help_work_map_location_title, R.string.help_work_map_location_description))
                    .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, vgConcurrent,
                            R.string.help_work_map_concurrent_drivers_title, R.string.help_work_map_concurrent_drivers_description))
                    .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, toggleIndicatorButtonContainer.getTfbFilterHome(),
                            R.string.help_work_map_filter_home_title, R.string.help_work_map_filter_home_description))
                    .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, toggleIndicatorButtonContainer.getTfbCelebration(),
                            R.string.help_work_map_celebration_title, R.string.help_work_map_celebration_description))
                    .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, toggleIndicatorButtonContainer.getTfbBadWeather(),
                            R.string.help_work_map_bad_weather_title, R.string.help_work_map_bad_weather_description))
                    .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, toggleIndicatorButtonContainer.getTfbFilterPrice(),
                            R.string.help_work_map_filter_price_title, R.string.help_work_map_filter_price_description))
                    .addIfTrue(btLaunchTaximeter != null,
                            () -> TapTargetPromptUtils.rectViewPrompt(activity, btLaunchTaximeter,
                                    R.string.help_work_map_taximeter_title, R.string.help_work_map_taximeter_description))
                    .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, btWorkStop,
                            R.string.help_work_map_stop_title, R.string.help_work_map_stop_description))
                    .show();
        }
    }

    /**
     * The typed result of startWork, matched by onEvent(WorkStartResponseEvent).
     */
    public static final class WorkStartResponseEvent extends AbstractRestResultEvent<WorkStartResponse> {

    }

    /**
     * The typed result of stopWork, matched by onEvent(WorkStopResponseEvent).
     */
    public static final class WorkStopResponseEvent extends AbstractRestResultEvent<WorkStopResponse> {

    }
}
