/*
 * Finds the driver's location during setup. It tries a high-accuracy device fix first and falls
 * back to a map, where the driver pans under a fixed marker and confirms. Either point is sent to
 * resolveLocation. The result comes back as LocationResponseEvent, is saved in LocationLocalStore,
 * and the flow moves on to Start2RetrieveParamsFragment. tryCount survives recreation through the
 * saved state and limits timeout retries before the map fallback. The map view's lifecycle is
 * forwarded from the fragment's callbacks.
 */
package mobi.prironix.driver.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import mobi.prironix.common.event.AbstractRestResultEvent;
import mobi.prironix.common.map.Map;
import mobi.prironix.common.map.MapFactory;
import mobi.prironix.common.map.MapProvider;
import mobi.prironix.common.map.MapView;
import mobi.prironix.common.map.MapZoom;
import mobi.prironix.common.map.listeners.MapLoadedListener;
import mobi.prironix.common.model.location.AccountLocation;
import mobi.prironix.common.model.location.LocationPoint;
import mobi.prironix.common.model.rest.common.LocationResolveResponse;
import mobi.prironix.common.model.ui.ButtonAction;
import mobi.prironix.common.plugin.FragmentPlugin;
import mobi.prironix.common.plugin.PluginFactory;
import mobi.prironix.common.plugin.impl.location.LocationDetector;
import mobi.prironix.common.rest.RestService;
import mobi.prironix.common.storage.LocationLocalStore;
import mobi.prironix.common.ui.fragment.BaseDataLoaderFragment;
import mobi.prironix.common.utils.CrashlyticsUtils;
import mobi.prironix.common.utils.LogUtils;
import mobi.prironix.common.utils.SnackbarUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.rest.LocationRestService;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Start1DetectLocationFragment extends BaseDataLoaderFragment
    implements LocationDetector.LocationDetectListener, MapLoadedListener
{

    private static final String TRY_COUNT = "tc";
    /**
     * Example: the first timeout makes tryCount 1, which is below 2, so a retry screen appears.
     * The second makes it 2, so the map opens instead.
     */
    private static final int MAX_TRY_COUNT = 2;

    public final static class LocationResponseEvent extends AbstractRestResultEvent<LocationResolveResponse> { }

    private FrameLayout mapContainer;
    private ImageView ivMarker;
    private View fabOk;
    private MapView mapView;
    private Map map;
    /**
     * Only timeouts increase this; a disabled detector and a failed fix leave it unchanged.
     */
    private int tryCount;

    private final LocationLocalStore locationLocalStore = getLocalStore(LocationLocalStore.class);

    public static Start1DetectLocationFragment newInstance() {
        return new Start1DetectLocationFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_start_detect_location;
    }

    @Override
    protected void findViews(View fragmentView) {
        mapContainer = (FrameLayout) fragmentView.findViewById(R.id.map_container);
        ivMarker = (ImageView) fragmentView.findViewById(R.id.iv_marker);
        fabOk = fragmentView.findViewById(R.id.btn_ok);
    }

    @Override
    protected void customizeFragment(boolean restored, @NonNull Bundle savedInstanceState) {
        // The map view is created and given onCreate before any getMapAsync call. The pause,
        // resume, low-memory and destroy callbacks below forward to it.
        mapView = MapFactory.createMapView(this, mapContainer, MapProvider.google);
        mapView.onCreate(savedInstanceState);

        fabOk.setOnClickListener(v -> onBtnOkClicked());

        eventBus.register(this);
        // The map stays hidden until showMapModule is called as a fallback.
        mapContainer.setVisibility(View.GONE);

        if (restored) {
            // Restoring the count keeps a recreation from giving back the used retries.
            tryCount = savedInstanceState.getInt(TRY_COUNT);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(TRY_COUNT, tryCount);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without detector support the device fix is skipped and the map opens at once.
        if (PluginFactory.isLocationDetectorSupported(getContext())) {
            requestCurrentLocation();
        }
        else {
            showMapModule();
        }
    }

    private void requestCurrentLocation() {
        // Hidden again so that a retry started from an error screen shows only the loading state.
        mapContainer.setVisibility(View.GONE);
        startInitLoading(getString(R.string.gps_location_in_progress));
        PluginFactory.createLocationDetector(this).requestHighAccuracyCurrentLocation(this);
    }

    @Override
    public void onLocationDetectDisabled() {
        // Disabled detection, and denied permissions through onPermissionsDenied, offer a retry
        // every time, because tryCount is not touched.
        showFullScreenError(false, R.drawable.picture_gps_satellite,
            getString(R.string.error_gps_disabled), new ButtonAction(R.string.btn_try_again) {
            @Override
            public void run() {
                requestCurrentLocation();
            }
        });
    }

    @Override
    public void onPermissionsDenied(FragmentPlugin fragmentPlugin, String... permissions) {
        onLocationDetectDisabled();
    }

    @Override
    public void onLocationFailed(@NonNull Exception exception) {
        // A failed fix is logged as non-fatal and goes straight to the map, with no retry.
        CrashlyticsUtils.logNonFatalException(new RuntimeException("Detect failed:" + exception.getMessage(), exception));
        showMapModule();
        hideLoading();
    }

    @Override
    public void onLocationRequestTimedOut() {
        LogUtils.LOGE(TAG, "Location detect timed out");
        ++tryCount;
        if (tryCount < MAX_TRY_COUNT) {
            showFullScreenError(false, R.drawable.picture_gps_satellite,
                getString(R.string.error_location_resolve_failed), new ButtonAction(R.string.btn_try_again) {
                    @Override
                    public void run() {
                        requestCurrentLocation();
                    }
                });
        }
        else {
            showMapModule();
            hideLoading();
        }
    }

    @Override
    public void onLocationSuccess(@NonNull LocationPoint location) {
        LogUtils.LOGD(TAG, "Detected GPS coordinates: %s", location);
        final AccountLocation accountLocation = new AccountLocation(location);
        // Longitude comes before latitude in resolveLocation; the result arrives in
        // onEvent(LocationResponseEvent).
        startInitLoading(RestService.getService(LocationRestService.class)
            .resolveLocation(accountLocation.getLng(), accountLocation.getLat()), LocationResponseEvent.class);
    }

    private void showMapModule() {
        // The confirm button and marker stay hidden until the map has loaded; the button shows
        // only in the snackbar callback.
        fabOk.setVisibility(View.GONE);
        ivMarker.setVisibility(View.GONE);
        mapContainer.setVisibility(View.VISIBLE);

        mapView.getMapAsync(this);
    }

    @Override
    public void onMapLoaded(@NonNull Map map) {
        // Map callbacks can arrive after the fragment's state is no longer valid, so nothing is
        // touched then.
        if (isFragmentStateInValid()) {return;}

        this.map = map;
        // At world zoom with the marker centred, the driver pans the map; onBtnOkClicked takes the
        // camera position as the chosen point.
        this.map.zoom(MapZoom.world);
        ivMarker.setVisibility(View.VISIBLE);

        SnackbarUtils.showMediumSnackbar(getContainer(), R.string.getting_started_set_location, () -> {
            if (isFragmentStateValid()) {
                fabOk.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onMapLoadFailed(@NonNull Exception ex) {
        if (isFragmentStateInValid()) {return;}

        // The retry hides loading and asks for the map again through showMapModule.
        showFullScreenError(false, R.drawable.picture_external_storage_warning,
            getString(R.string.error_external_storage_disabled), new ButtonAction(R.string.btn_try_again) {
                @Override
                public void run() {
                    hideLoading();
                    showMapModule();
                }
            });
    }

    private void onBtnOkClicked() {
        // A null map means it has not loaded yet, so loading is requested again instead of sending
        // a point.
        if (map != null) {
            final LocationPoint location = map.getCameraPosition();
            final AccountLocation accountLocation = new AccountLocation(location);
            LogUtils.LOGD(TAG, "Detected Google Map coordinates: %s", accountLocation);
            startInitLoading(RestService.getService(LocationRestService.class)
                .resolveLocation(accountLocation.getLng(), accountLocation.getLat()), LocationResponseEvent.class);
        }
        else {
            showMapModule();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(LocationResponseEvent event) {
        if (event.isSuccess()) {
            // The resolved place is stored with the current locale's language before moving to the
            // next setup step.
            final AccountLocation loaded = new AccountLocation(event.getModel(), getLocale().getLanguage());
            locationLocalStore.updateSettings(loaded);
            getCurrentActivity().setCurrentFragment(Start2RetrieveParamsFragment.newInstance());
        }
        else {
            handleError(event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        // The map view is destroyed before the fragment's own view teardown.
        mapView.onDestroy();
        super.onDestroyView();
    }
}
