/*
 * Shows a past order's route on the map, adding city sector polygons when the route is intercity.
 * newInstance stores the order details as a Parcelable argument; onActivityCreated shows a loading
 * screen and posts LoadDataEvent, whose background handler either builds sectors for the order's
 * city or goes straight to calculateRouteData with no sectors. calculateRouteData builds route
 * markers, polylines and a bounding box, then posts DisplayDataOnMapEvent, whose main-thread
 * handler hides the loading screen and requests the map. onMapLoaded draws everything and fits the
 * camera to the route.
 */
package mobi.prironix.driver.ui.fragment.tool.map;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

import mobi.prironix.common.map.Map;
import mobi.prironix.common.map.MapFactory;
import mobi.prironix.common.map.MapView;
import mobi.prironix.common.map.builders.MarkerSettings;
import mobi.prironix.common.map.builders.PolygonBuilder;
import mobi.prironix.common.map.builders.PolylineBuilder;
import mobi.prironix.common.map.listeners.MapLoadedListener;
import mobi.prironix.common.model.ui.ButtonAction;
import mobi.prironix.common.ui.fragment.BaseDataLoaderFragment;
import mobi.prironix.common.utils.DataUtils;
import mobi.prironix.common.utils.DimensionUtils;
import mobi.prironix.driver.ComponentFactory;
import mobi.prironix.driver.R;
import mobi.prironix.driver.component.CitySectorsMapBuilder;
import mobi.prironix.driver.model.local.CitySectorsContainer;
import mobi.prironix.driver.model.local.RouteOnMapContainer;
import mobi.prironix.driver.model.repository.OrderHistoryDetails;
import mobi.prironix.driver.storage.ApplicationSettingsLocalStore;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RouteOnMapFragment extends BaseDataLoaderFragment implements MapLoadedListener {

  /**
   * Bundle key used by newInstance to store the order details and by both readers to fetch them.
   */
  private static final String ORDER_HISTORY_DETAILS = "fa";

  private ViewGroup mapContainer;

  private final ApplicationSettingsLocalStore applicationSettingsLocalStore
      = getLocalStore(ApplicationSettingsLocalStore.class);

  private MapView mapView;

  /**
   * Both fields are written by calculateRouteData on a background thread and read by onMapLoaded
   * on the main thread; each is null until calculateRouteData has run.
   */
  private List<PolygonBuilder> citySectors;
  private RouteOnMapContainer routeOnMapContainer;

  public RouteOnMapFragment() {
  }

  /**
   * The order details travel in the fragment's arguments bundle, which Android keeps when it
   * recreates the fragment.
   */
  public static RouteOnMapFragment newInstance(@NonNull final OrderHistoryDetails orderHistoryDetails) {
    final RouteOnMapFragment fragment = new RouteOnMapFragment();
    final Bundle bundle = new Bundle();
    bundle.putParcelable(ORDER_HISTORY_DETAILS, orderHistoryDetails);
    fragment.setArguments(bundle);

    return fragment;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_tool_route_on_map;
  }

  @Override
  protected void findViews(final View view) {
    mapContainer = (ViewGroup) view.findViewById(R.id.map_container);
  }

  @Override
  protected void customizeFragment(final boolean restored, @NonNull final Bundle savedInstanceState) {
    mapView = MapFactory
        .createMapView(this, mapContainer, applicationSettingsLocalStore.getMapProvider());
    // Registered before onActivityCreated posts LoadDataEvent, so that event is delivered here.
    eventBus.register(this);

    mapView.onCreate(savedInstanceState);
  }

  @Override
  public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    startInitLoading(getString(R.string.show_current_route));
    eventBus.post(new LoadDataEvent());
  }

  @Subscribe(threadMode = ThreadMode.ASYNC)
  public void onEvent(final LoadDataEvent event) {
    final Bundle arguments = getArguments();
    final OrderHistoryDetails orderHistoryDetails = arguments.getParcelable(ORDER_HISTORY_DETAILS);

    // Only intercity routes load city sectors; every other route goes straight on with an empty
    // list, so no polygons are drawn.
    if (orderHistoryDetails.getRoute().isIntercityRoute()) {
      final String idCity = orderHistoryDetails.getIdCity();
      final CitySectorsMapBuilder citySectorsMapBuilder
          = ComponentFactory.createCitySectorsMapBuilder(this);

      citySectorsMapBuilder
          .getCitySectors(mapView.getMapObjectBuilderFactory(), idCity, CitySectorsBuildCompletedEvent.class);
    } else {
      calculateRouteData(Collections.emptyList());
    }
  }

  /**
   * Also runs on a background thread; a failed sector build falls back to an empty list, so the
   * route is still shown without sectors.
   */
  @Subscribe(threadMode = ThreadMode.ASYNC)
  public void onEvent(final CitySectorsBuildCompletedEvent event) {
    if (event.isSuccess()) {
      final CitySectorsContainer citySectorsContainer = event.getModel();
      calculateRouteData(citySectorsContainer.getCitySectors());
    } else {
      calculateRouteData(Collections.emptyList());
    }
  }

  @SuppressWarnings("ConstantConditions")
  private void calculateRouteData(final List<PolygonBuilder> citySectors) {
    // Stored before the route is built; an empty list is not null, so it still counts as ready in
    // onMapLoaded.
    this.citySectors = citySectors;
    final Bundle arguments = getArguments();
    final OrderHistoryDetails orderHistoryDetails = DataUtils.require(arguments.getParcelable(ORDER_HISTORY_DETAILS));

    // Route markers, polylines and bounding box are built here, off the main thread, from the same
    // order details.
    routeOnMapContainer = ComponentFactory.createRouteOnMapBuilder(getContext())
        .buildRouteOnMap(mapView.getMapObjectBuilderFactory(), orderHistoryDetails);

    // Posted only after both fields are set, which hands control back to the main thread.
    eventBus.post(new DisplayDataOnMapEvent());
  }

  @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
  public void onEvent(final DisplayDataOnMapEvent event) {
    // The event can arrive after the fragment is no longer usable, so it returns before touching
    // the loading screen or map.
    if (isFragmentStateInValid()) {
      return;
    }

    hideLoading();
    mapView.getMapAsync(this);
  }

  @Override
  public void onMapLoaded(@NonNull final Map map) {
    // A null field means calculateRouteData has not finished; an empty sector list passes this
    // check.
    if (citySectors == null || routeOnMapContainer == null) {
      processInternalError(R.string.error_load_sector_map);
      return;
    }

    for (final MarkerSettings markerSettings : routeOnMapContainer.getRoutePoints()) {
      map.addMarker(markerSettings);
    }

    for (final PolylineBuilder polyline : routeOnMapContainer.getRoutePolylines()) {
      map.addPolyline(polyline);
    }

    // Sector polygons are added after the route markers and polylines.
    for (final PolygonBuilder citySector : citySectors) {
      map.addPolygon(citySector);
    }

    // The camera fits the route bounding box, not the sectors, with 45 dp of padding converted to
    // pixels.
    final int padding = DimensionUtils.dpToPx(getContext(), 45);
    map.move(routeOnMapContainer.getRouteBoundingBox(), padding);
  }

  @Override
  public void onMapLoadFailed(@NonNull final Exception exception) {
    if (isFragmentStateInValid()) {
      return;
    }
    // The retry button hides the loading screen and requests the map again, repeating the load
    // callbacks.
    showFullScreenError(false, R.drawable.picture_external_storage_warning,
        getString(R.string.error_external_storage_disabled), new ButtonAction(R.string.btn_try_again
    ) {
      @Override
      public void run() {
        hideLoading();
        mapView.getMapAsync(RouteOnMapFragment.this);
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
    // The map view is destroyed before the base class handles destruction of the view.
    mapView.onDestroy();
    super.onDestroyView();
  }

  public static final class LoadDataEvent {

    private LoadDataEvent() {
    }
  }

  public static final class DisplayDataOnMapEvent {

    private DisplayDataOnMapEvent() {
    }
  }

  /**
   * Subclassed so this fragment's handler receives only the completion events that the builder was
   * told to post for it.
   */
  public static final class CitySectorsBuildCompletedEvent
      extends CitySectorsMapBuilder.AbstractCitySectorsBuildEvent {

  }
}
