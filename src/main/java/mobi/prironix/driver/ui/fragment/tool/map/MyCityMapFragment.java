/*
 * Displays the sector map of the driver's working city. onActivityCreated shows a loading screen
 * and posts LoadCurrentCityMapEvent, and its background handler asks a CitySectorsMapBuilder to
 * build sector polygons for the working city id; the result returns as
 * CitySectorsBuildCompletedEvent on the main thread. On success the sectors are stored, the city
 * label is shown and the map is requested, after which onMapLoaded draws each sector and fits the
 * camera to their bounds. Map lifecycle calls are forwarded to the map view.
 */
package mobi.prironix.driver.ui.fragment.tool.map;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mobi.prironix.common.map.Map;
import mobi.prironix.common.map.MapFactory;
import mobi.prironix.common.map.MapView;
import mobi.prironix.common.map.builders.PolygonBuilder;
import mobi.prironix.common.map.listeners.MapLoadedListener;
import mobi.prironix.common.model.ui.ButtonAction;
import mobi.prironix.common.ui.fragment.BaseDataLoaderFragment;
import mobi.prironix.common.ui.listener.HelpClickListener;
import mobi.prironix.common.utils.DataUtils;
import mobi.prironix.common.utils.DimensionUtils;
import mobi.prironix.driver.ComponentFactory;
import mobi.prironix.driver.R;
import mobi.prironix.driver.component.CitySectorsMapBuilder;
import mobi.prironix.driver.model.local.CitySectorsContainer;
import mobi.prironix.driver.storage.ApplicationSettingsLocalStore;
import mobi.prironix.driver.storage.WorkLocalStore;
import mobi.prironix.driver.ui.activity.HelpActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyCityMapFragment extends BaseDataLoaderFragment implements MapLoadedListener,
    HelpClickListener {

  private TextView tvLocation;

  private ViewGroup mapContainer;

  private MapView mapView;

  private final WorkLocalStore workLocalStore = getLocalStore(WorkLocalStore.class);
  private final ApplicationSettingsLocalStore applicationSettingsLocalStore
      = getLocalStore(ApplicationSettingsLocalStore.class);
  /**
   * Set only by a successful build event and read in onMapLoaded; it stays null until then.
   */
  private CitySectorsContainer citySectorsContainer;

  public MyCityMapFragment() {

  }

  public static MyCityMapFragment newInstance() {
    return new MyCityMapFragment();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_tool_my_city_map;
  }

  @Override
  protected void findViews(final View view) {
    tvLocation = (TextView) view.findViewById(R.id.tv_location);
    mapContainer = (ViewGroup) view.findViewById(R.id.map_container);
  }

  @Override
  protected void customizeFragment(final boolean restored, @NonNull final Bundle savedInstanceState) {
    // Registered here so the event posted from onActivityCreated reaches the subscriber methods.
    eventBus.register(this);

    mapView = MapFactory
        .createMapView(this, mapContainer, applicationSettingsLocalStore.getMapProvider());
    mapView.onCreate(savedInstanceState);
  }

  @Override
  public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The loading screen stays up until the completion handler either hides it or reports an
    // error.
    startInitLoading(getString(R.string.show_current_city_map));
    eventBus.post(new LoadCurrentCityMapEvent());
  }

  /**
   * Runs on a background thread; the builder is given the event class to post when it finishes,
   * which routes the result to the main-thread handler below.
   */
  @Subscribe(threadMode = ThreadMode.ASYNC)
  public void onEvent(final LoadCurrentCityMapEvent event) {
    final String workingIdCity = DataUtils.require(workLocalStore.getWorkingIdCity());
    final CitySectorsMapBuilder citySectorsMapBuilder
        = ComponentFactory.createCitySectorsMapBuilder(this);

    citySectorsMapBuilder
        .getCitySectors(mapView.getMapObjectBuilderFactory(), workingIdCity, CitySectorsBuildCompletedEvent.class);
  }

  @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
  public void onEvent(final CitySectorsBuildCompletedEvent event) {
    // On failure the event goes to handleError with the sector-map message, and the map is never
    // requested.
    if (event.isSuccess()) {
      this.citySectorsContainer = event.getModel();

      hideLoading();
      tvLocation.setText(workLocalStore.getWorkingCity().getLocationLabel());

      // The map is requested only after citySectorsContainer is set, so onMapLoaded normally has
      // sectors to draw.
      mapView.getMapAsync(this);
    } else {
      handleError(event, R.string.error_load_sector_map);
    }
  }

  @Override
  public void onMapLoaded(@NonNull final Map map) {
    if (isFragmentStateInValid()) {
      return;
    }

    // If the map loads without built sectors, an internal error is reported instead of drawing.
    if (citySectorsContainer != null) {
      for (final PolygonBuilder citySector : citySectorsContainer.getCitySectors()) {
        map.addPolygon(citySector);
      }

      // A 10 dp margin converted to pixels keeps the sector bounds away from the map edges.
      final int mapOffset = DimensionUtils.dpToPx(getContext(), 10);
      map.move(citySectorsContainer.getCitySectorsBounds(), mapOffset);
    } else {
      processInternalError(R.string.error_load_sector_map);
    }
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
        mapView.getMapAsync(MyCityMapFragment.this);
      }
    });
  }

  @Override
  public void onHelpClicked() {
    // Opens the help screen with the my-city title and a raw HTML resource.
    HelpActivity.showHelp(this, R.string.settings_my_city_location, R.raw.html_text_work_location_my_city,
        null, null);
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

  public static final class LoadCurrentCityMapEvent {

    private LoadCurrentCityMapEvent() {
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
