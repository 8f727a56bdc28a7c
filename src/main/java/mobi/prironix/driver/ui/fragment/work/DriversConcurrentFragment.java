/*
 * Loads the drivers whose rates compete with this driver's current rate, shows a count summary and
 * draws each of them on a map. onActivityCreated sends the query using three values from the
 * stored rate. The reply comes back as a DriversConcurrentResponseEvent on the event bus. On
 * success it is kept in driversConcurrent, and only then is the map requested, so onMapLoaded
 * always has drivers to draw. Tapping a marker or the compare button opens a rate comparison
 * report, and an OK result from it closes the host activity. The map view gets its create, resume,
 * pause, low-memory and destroy calls forwarded from this fragment's lifecycle.
 */
package mobi.prironix.driver.ui.fragment.work;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import mobi.prironix.common.event.AbstractRestResultEvent;
import mobi.prironix.common.map.Map;
import mobi.prironix.common.map.MapFactory;
import mobi.prironix.common.map.MapView;
import mobi.prironix.common.map.listeners.MapLoadedListener;
import mobi.prironix.common.map.listeners.MarkerClickListener;
import mobi.prironix.common.map.objects.Marker;
import mobi.prironix.common.model.location.AccountLocation;
import mobi.prironix.common.model.ui.ButtonAction;
import mobi.prironix.common.rest.RestService;
import mobi.prironix.common.storage.AccountLocalStore;
import mobi.prironix.common.storage.LocationLocalStore;
import mobi.prironix.common.ui.fragment.BaseDataLoaderFragment;
import mobi.prironix.common.ui.listener.HelpClickListener;
import mobi.prironix.common.utils.SnackbarUtils;
import mobi.prironix.driver.ComponentFactory;
import mobi.prironix.driver.R;
import mobi.prironix.driver.component.DriverOnCityMapDrawer;
import mobi.prironix.driver.model.local.ChangeRatesReport;
import mobi.prironix.driver.model.rest.common.Rate;
import mobi.prironix.driver.model.rest.response.DriversConcurrentResponse;
import mobi.prironix.driver.model.rest.response.items.ConcurrentDriverItem;
import mobi.prironix.driver.rest.WorkRestService;
import mobi.prironix.driver.storage.ApplicationSettingsLocalStore;
import mobi.prironix.driver.storage.RateLocalStore;
import mobi.prironix.driver.ui.activity.ShowDataActivity;
import mobi.prironix.driver.utils.TapTargetPromptUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class DriversConcurrentFragment extends BaseDataLoaderFragment implements MapLoadedListener, MarkerClickListener,
        HelpClickListener {

    /**
     * Request code for the comparison report. onActivityResult closes the activity only when this
     * code comes back with RESULT_OK.
     */
    private static final int CHANGE_RATE_REQUEST_CODE = 34;

    /**
     * The stores are fetched at construction. The rate feeds the query, the account id marks the
     * current driver, the location places the city marker, and the settings choose the map
     * provider.
     */
    private final RateLocalStore rateLocalStore = getLocalStore(RateLocalStore.class);
    private final AccountLocalStore accountLocalStore = getLocalStore(AccountLocalStore.class);
    private final LocationLocalStore locationLocalStore = getLocalStore(LocationLocalStore.class);
    private final ApplicationSettingsLocalStore applicationSettingsLocalStore =
            getLocalStore(ApplicationSettingsLocalStore.class);
    /**
     * Set only by a successful response. The map drawing, marker clicks, compareRates and
     * createCurrentDriver all read it, so they depend on the load having succeeded.
     */
    private DriversConcurrentResponse driversConcurrent;
    private ViewGroup mapContainer;
    private Button btnCompareRates;
    private TextView tvConcurrentResume;
    /**
     * Used only as the target of the help prompt. It stays hidden except while its own prompt is
     * on screen.
     */
    private ImageView vHelpVirtualMarker;
    private MapView mapView;
    private DriverOnCityMapDrawer driverOnCityMapDrawer;

    public static DriversConcurrentFragment newInstance() {
        return new DriversConcurrentFragment();
    }

    @Override
    protected void findViews(View view) {
        mapContainer = view.findViewById(R.id.map_container);
        btnCompareRates = view.findViewById(R.id.btn_compare_rates);
        tvConcurrentResume = view.findViewById(R.id.tv_concurrent_resume);
        vHelpVirtualMarker = view.findViewById(R.id.v_help_virtual_marker);
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_drivers_concurrent;
    }

    @Override
    protected void customizeFragment(boolean isRecreated, @NonNull Bundle savedInstanceState) {
        eventBus.register(this);
        // The map view is built inside mapContainer with the provider from settings. It gets
        // onCreate here and its other lifecycle calls in the overrides below.
        mapView = MapFactory.createMapView(this, mapContainer, applicationSettingsLocalStore.getMapProvider());
        mapView.onCreate(savedInstanceState);
        driverOnCityMapDrawer = ComponentFactory.createDriverOnCityMapDrawer(getContext());
        btnCompareRates.setOnClickListener(v -> compareRates());
        vHelpVirtualMarker.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Rate rate = rateLocalStore.getRate();
        // The request takes the minimum cost, the km included in it and the price per km in the
        // city, all from the stored rate. Its result is posted as DriversConcurrentResponseEvent.
        startInitLoading(getString(R.string.tv_check_drivers_concurrent), RestService.getService(WorkRestService.class)
                .getConcurrentDrivers(rate.getMinCost(), rate.getKmInMinCost(), rate.getPricePerKmInCity()),
                DriversConcurrentResponseEvent.class);
    }

    /**
     * MAIN_ORDERED delivers the event on the main thread, queued behind work already posted there,
     * so views can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(DriversConcurrentResponseEvent event) {
        if (event.isSuccess()) {
            hideLoading();
            driversConcurrent = event.getModel();
            // When the server says more drivers exist, the count is shown with the "too large"
            // wording. Otherwise the plural form is chosen by the count, for example 1 selects the
            // singular text and 5 the plural one.
            if (driversConcurrent.isMoreExists()) {
                tvConcurrentResume.setText(getResources().getString(R.string.tv_drivers_concurrent_resume_too_large,
                        String.valueOf(driversConcurrent.getDriversCount())));
            } else {
                tvConcurrentResume.setText(getResources().getQuantityString(R.plurals.tv_drivers_concurrent_resume,
                        driversConcurrent.getDriversCount(), String.valueOf(driversConcurrent.getDriversCount())));
            }
            // The map is requested only after driversConcurrent is set, because onMapLoaded
            // iterates its drivers.
            mapView.getMapAsync(this);
        } else if (event.isNotFound()) {
            // Both "not found" and "not acceptable" show a message whose button closes the
            // activity. Every other failure goes to handleError.
            showCustomMessage(R.drawable.picture_no_drivers_concurrent, getString(R.string.no_drivers_concurent),
                    R.string.btn_close, () -> getActivity().finish());
        } else if (event.isNotAcceptable()) {
            showCustomMessage(0, getString(R.string.get_drivers_concurent_unacceptable),
                    R.string.ok, () -> getActivity().finish());
        } else {
            handleError(event);
        }
    }

    @Override
    public void onMapLoaded(@NonNull Map map) {
        // The map can finish loading after the fragment is no longer in a usable state, so the
        // callback returns without touching views.
        if (isFragmentStateInValid()) {
            return;
        }
        map.setMarkerClickListener(this);
        AccountLocation accountLocation = locationLocalStore.getAccountLocation();
        // The current driver is drawn at its stored location first, then one marker per competitor
        // with its own location and category.
        driverOnCityMapDrawer.drawDriverOnCityMap(map, accountLocation.getLocationPoint());
        for (ConcurrentDriverItem item : driversConcurrent.getDrivers()) {
            driverOnCityMapDrawer
                    .drawDriverConcurrent(item, map, item.getLocationPoint(), item.getCategory());
        }
    }

    @Override
    public void onMapLoadFailed(@NonNull Exception e) {
        if (isFragmentStateInValid()) {
            return;
        }
        // A failed map load shows a full-screen error. Its retry action calls hideLoading and
        // requests the map again with this fragment as the listener.
        showFullScreenError(false, R.drawable.picture_external_storage_warning, getString(
                R.string.error_external_storage_disabled), new ButtonAction(R.string.btn_try_again) {
            @Override
            public void run() {
                DriversConcurrentFragment.this.hideLoading();
                mapView.getMapAsync(DriversConcurrentFragment.this);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        // The map view is destroyed before the base class tears down the fragment's view.
        mapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public boolean onMarkerClick(@NonNull Marker marker) {
        // Competitor markers carry their ConcurrentDriverItem as the tag. The city marker's tag is
        // null, so tapping it opens the comparison against all drivers.
        ConcurrentDriverItem driverItem = (ConcurrentDriverItem) marker.getTag();
        if (driverItem == null) {
            //Driver on city marker
            compareRates();
        } else {
            long currentDriverId = accountLocalStore.getIdAccount();
            ConcurrentDriverItem currentDriverItem = createCurrentDriver(currentDriverId);
            // Single comparison: the flag is false and the list holds exactly two items, the
            // current driver first, then the tapped driver.
            ShowDataActivity.showCompareRatesReport(DriversConcurrentFragment.this,
                    new ChangeRatesReport(false, currentDriverId, driversConcurrent.getDistances(),
                            new ArrayList<>(Arrays.asList(currentDriverItem, driverItem))), btnCompareRates,
                    CHANGE_RATE_REQUEST_CODE);
        }
        // Returning true reports the click as handled.
        return true;
    }

    /**
     * Full comparison: the flag is true and the current driver comes first, followed by every
     * competitor, so 3 competitors give a list of 4 items.
     */
    private void compareRates() {
        long currentDriverId = accountLocalStore.getIdAccount();
        ArrayList<ConcurrentDriverItem> driverItems = new ArrayList<>();
        driverItems.add(createCurrentDriver(currentDriverId));
        driverItems.addAll(driversConcurrent.getDrivers());
        ShowDataActivity.showCompareRatesReport(this, new ChangeRatesReport(true,
                        currentDriverId, driversConcurrent.getDistances(), driverItems), btnCompareRates,
                CHANGE_RATE_REQUEST_CODE);
    }

    /**
     * Builds a stand-alone item for the current driver that holds only the account id and the
     * costs from the response. It has no location or category.
     */
    private ConcurrentDriverItem createCurrentDriver(long currentDriverId) {
        ConcurrentDriverItem item = new ConcurrentDriverItem();
        item.setId(currentDriverId);
        item.setCosts(driversConcurrent.getCosts());
        return item;
    }

    @Override
    public void onHelpClicked() {
        // While loading or after a load error, a snackbar replaces the help tour.
        if (isDataLoadingError() || isProgress()) {
            SnackbarUtils.showShortSnackbar(getContainer(), R.string.help_not_available);
        } else {
            FragmentActivity activity = getActivity();
            // The tour runs in this order: the summary text, the virtual marker image, then the
            // compare button.
            createTapTargetSequence()
                    .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, tvConcurrentResume,
                            R.string.help_work_drivers_concurrent_resume_title,
                            R.string.help_work_drivers_concurrent_resume_description))
                    .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, vHelpVirtualMarker,
                            R.string.help_work_drivers_concurrent_compare_one_title,
                            R.string.help_work_drivers_concurrent_compare_one_description))
                    .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, btnCompareRates,
                            R.string.help_work_drivers_concurrent_compare_all_title,
                            R.string.help_work_drivers_concurrent_compare_all_description))
                    .show();
        }
    }

    @Override
    public void onBeforeShowPrompt(@NonNull MaterialTapTargetPrompt prompt, @NonNull View vForPrompt) {
        // The virtual marker is shown just before its prompt and hidden right after it. The finish
        // and cancel callbacks hide it too, so it cannot stay visible.
        if (vForPrompt == vHelpVirtualMarker) {
            vHelpVirtualMarker.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAfterShownPrompt(@NonNull MaterialTapTargetPrompt prompt, @NonNull View vForPrompt) {
        if (vForPrompt == vHelpVirtualMarker) {
            vHelpVirtualMarker.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSequenceFinish() {
        super.onSequenceFinish();
        vHelpVirtualMarker.setVisibility(View.GONE);
    }

    @Override
    public void onSequenceCanceled(@NonNull MaterialTapTargetPrompt prompt, @NonNull View lastTarget) {
        super.onSequenceCanceled(prompt, lastTarget);
        vHelpVirtualMarker.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or result is passed to the base class.
        if (requestCode == CHANGE_RATE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            getActivity().finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Event type for the competitor query. Its class alone routes the result to this fragment's
     * onEvent.
     */
    public static final class DriversConcurrentResponseEvent
            extends AbstractRestResultEvent<DriversConcurrentResponse> {
    }

}
