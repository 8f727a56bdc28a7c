/*
 * Shows the driver's working map with overlays for balance, session end time and current location
 * name, then creates test orders and switches to the active orders list. Views are bound in
 * findViews, the map view and labels are set up in customizeFragment, and onActivityCreated fills
 * the balance and end-session text before requesting the map asynchronously. Once the map loads,
 * the driver's position is drawn, camera callbacks start hiding and showing the overlays, and a
 * chain of event bus posts runs test data creation on a background thread before a main-thread
 * handler replaces the current fragment. Resume, pause, low-memory and destroy calls are forwarded
 * to the map view.
 */
package mobi.prironix.driver.ui.fragment.tool;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.prironix.common.map.Map;
import mobi.prironix.common.map.MapFactory;
import mobi.prironix.common.map.MapView;
import mobi.prironix.common.map.listeners.CameraMoveListener;
import mobi.prironix.common.map.listeners.MapLoadedListener;
import mobi.prironix.common.model.location.AccountLocation;
import mobi.prironix.common.model.ui.ButtonAction;
import mobi.prironix.common.storage.LocationLocalStore;
import mobi.prironix.common.ui.fragment.BaseDataLoaderFragment;
import mobi.prironix.common.utils.FormatUtils;
import mobi.prironix.driver.ComponentFactory;
import mobi.prironix.driver.R;
import mobi.prironix.driver.PrironixApplication;
import mobi.prironix.driver.component.DriverOnCityMapDrawer;
import mobi.prironix.driver.event.order.state.PaymentOrderReceivedEvent;
import mobi.prironix.driver.model.local.WorkingCity;
import mobi.prironix.driver.repository.RepositoryFactory;
import mobi.prironix.driver.storage.ApplicationSettingsLocalStore;
import mobi.prironix.driver.storage.WorkLocalStore;
import mobi.prironix.driver.ui.fragment.work.MainActivityFragment;
import mobi.prironix.driver.ui.fragment.work.order.State1OrdersActiveListFragment;
import mobi.prironix.driver.ui.view.ToggleIndicatorButtonContainer;
import mobi.prironix.driver.utils.AppUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.LocalDateTime;

public class WorkMapExampleFragment extends BaseDataLoaderFragment implements MainActivityFragment,
    MapLoadedListener, CameraMoveListener {

  private ToggleIndicatorButtonContainer toggleIndicatorButtonContainer;

  private ViewGroup mapContainer;

  private LinearLayout balanceContainer;
  private TextView tvBalance;

  private LinearLayout endSessionContainer;
  private TextView tvEndSession;

  private LinearLayout locationNameContainer;
  private TextView tvLocationName;

  /**
   * Local stores are fetched when the fragment is constructed and read later by setLocationName,
   * onActivityCreated and onMapLoaded.
   */
  private final WorkLocalStore workLocalStore = getLocalStore(WorkLocalStore.class);
  private final LocationLocalStore locationLocalStore = getLocalStore(LocationLocalStore.class);
  private final ApplicationSettingsLocalStore applicationSettingsLocalStore = getLocalStore(ApplicationSettingsLocalStore.class);

  private MapView mapView;
  /**
   * Created in customizeFragment and used only in onMapLoaded to draw the driver's position.
   */
  private DriverOnCityMapDrawer driverOnCityMapDrawer;

  public WorkMapExampleFragment() {
  }

  public static WorkMapExampleFragment newInstance() {
    return new WorkMapExampleFragment();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_work_map;
  }

  @Override
  protected void findViews(View view) {
    toggleIndicatorButtonContainer = (ToggleIndicatorButtonContainer) view.findViewById(R.id.toggle_indicator_button_container);
    mapContainer = (ViewGroup) view.findViewById(R.id.map_container);
    balanceContainer = (LinearLayout) view.findViewById(R.id.balance_container);
    tvBalance = (TextView) view.findViewById(R.id.tv_balance);
    endSessionContainer = (LinearLayout) view.findViewById(R.id.end_session_container);
    tvEndSession = (TextView) view.findViewById(R.id.tv_end_session);
    locationNameContainer = (LinearLayout) view.findViewById(R.id.location_name_container);
    tvLocationName = (TextView) view.findViewById(R.id.tv_location_name);
  }

  @Override
  protected void customizeFragment(boolean restored, @NonNull Bundle savedInstanceState) {
    // Registration comes first so the subscriber methods below receive the events that onMapLoaded
    // and the background handler post later.
    eventBus.register(this);

    // The map view is built for the provider chosen in application settings and placed inside
    // mapContainer, so findViews must already have run; it gets onCreate with the saved state
    // before any other lifecycle call is forwarded to it.
    mapView = MapFactory
        .createMapView(this, mapContainer, applicationSettingsLocalStore.getMapProvider());
    mapView.onCreate(savedInstanceState);

    toggleIndicatorButtonContainer.setBaseFragment(this);
    toggleIndicatorButtonContainer.setCurrentValues();

    final PrironixApplication application = (PrironixApplication) getApplication();
    AppUtils.setOswaldTypeface(tvBalance, application, Typeface.BOLD);
    AppUtils.setOswaldTypeface(tvEndSession, application, Typeface.BOLD);

    setLocationName();

    driverOnCityMapDrawer = ComponentFactory.createDriverOnCityMapDrawer(getContext());
  }

  /**
   * Builds the location label from the stored account location and the optional working city; most
   * branches pass two labels into location_name_format, and a few show a single label.
   */
  private void setLocationName() {
    final AccountLocation accountLocation = locationLocalStore.getAccountLocation();
    final WorkingCity workingCity = workLocalStore.getWorkingCity();

    // With a working city, the second part is always the working city label, and the first part is
    // the account's locality, else its city, else its current location name.
    if (workingCity != null) {
      if (accountLocation.hasLocality()) {
        tvLocationName
            .setText(getString(R.string.location_name_format, accountLocation.getLocalityLabel(),
                workingCity.getCityLabel()));
      } else {
        if (accountLocation.hasCity()) {
          // When the account's city id matches the working city id, only the working city label is
          // shown, so the same city is not named twice.
          if (accountLocation.getCity().equals(workingCity.getIdCity())) {
            tvLocationName.setText(workingCity.getCityLabel());
          } else {
            tvLocationName
                .setText(getString(R.string.location_name_format, accountLocation.getCityLabel(),
                    workingCity.getCityLabel()));
          }
        } else {
          tvLocationName
              .setText(getString(R.string.location_name_format, accountLocation.getCurrentLocationName(),
                  workingCity.getCityLabel()));
        }
      }
    } else {
      // Without a working city, the account location alone is used: locality plus city, else the
      // city label, else the current location name.
      if (accountLocation.hasLocality()) {
        tvLocationName
            .setText(getString(R.string.location_name_format, accountLocation.getLocalityLabel(),
                accountLocation.getCityLabel()));
      } else {
        if (accountLocation.hasCity()) {
          tvLocationName.setText(accountLocation.getCityLabel());
        } else {
          tvLocationName.setText(accountLocation.getCurrentLocationName());
        }
      }
    }
  }

  @Override
  public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Balance and end-session text are filled here, after the views exist, and before the map is
    // requested below.
    tvBalance.setText(FormatUtils.format(workLocalStore.getBalance(), getContext()));
    final String endSessionAsISO8601String = workLocalStore.getEndSessionAsISO8601String();
    // A stored ISO-8601 end time is converted to local time text; if none is stored, the current
    // time is shown with the medium time pattern.
    if (endSessionAsISO8601String != null) {
      tvEndSession.setText(AppUtils.getEndSessionLocalTime(getContext(), endSessionAsISO8601String));
    } else {
      final String timePattern = getString(R.string.pattern_medium_time);
      tvEndSession.setText(LocalDateTime.now().toString(timePattern));
    }

    // Requested last; the result arrives in onMapLoaded or onMapLoadFailed on this fragment.
    mapView.getMapAsync(this);
  }

  @Override
  public void onMapLoaded(final @NonNull Map map) {
    // The callback can arrive after the fragment is no longer in a usable state, so it returns
    // without touching views.
    if (isFragmentStateInValid()) {
      return;
    }

    map.setCameraMoveListener(this);
    final AccountLocation accountLocation = locationLocalStore.getAccountLocation();
    // The driver marker uses the location point stored in the account location, not a fresh
    // position fix.
    driverOnCityMapDrawer.drawDriverOnCityMap(map, accountLocation.getLocationPoint());

    // creates test orders once the map is shown
    mapContainer.post(() -> eventBus.post(new CreateTestOrdersEvent()));
  }

  @Override
  public void onMapLoadFailed(final @NonNull Exception exception) {
    if (isFragmentStateInValid()) {
      return;
    }
    // The retry button hides the loading screen and asks for the map again, which repeats the same
    // onMapLoaded or onMapLoadFailed path.
    showFullScreenError(false, R.drawable.picture_external_storage_warning,
        getString(R.string.error_external_storage_disabled), new ButtonAction(R.string.btn_try_again
    ) {
      @Override
      public void run() {
        hideLoading();
        mapView.getMapAsync(WorkMapExampleFragment.this);
      }
    });
  }

  @Override
  public boolean onBackPressed() {
    // Always reports the back press as consumed, after letting the base class handle it.
    super.onBackPressed();
    return true;
  }

  @Override
  public void onResume() {
    super.onResume();
    mapView.onResume();
    // The keep-screen-on flag is set only while the fragment is resumed and cleared again in
    // onPause.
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
    mapView.onLowMemory();
  }

  @Override
  public void onDestroyView() {
    // The map view is destroyed before the base class handles destruction of the view that
    // contains it.
    mapView.onDestroy();
    super.onDestroyView();
  }

  @Override
  public void onCameraIdle() {
    // Also called from onCameraMoveStarted for camera moves that are not gestures.
    balanceContainer.setVisibility(View.VISIBLE);
    endSessionContainer.setVisibility(View.VISIBLE);
    locationNameContainer.setVisibility(View.VISIBLE);
  }

  @Override
  public void onCameraMoveStarted(final int reason) {
    // reason 1: camera moved by a user gesture
    if (reason == REASON_GESTURE) {
      // Moves started by a user gesture hide all three overlays until onCameraIdle shows them
      // again; moves for any other reason show them at once.
      balanceContainer.setVisibility(View.GONE);
      endSessionContainer.setVisibility(View.GONE);
      locationNameContainer.setVisibility(View.GONE);
    } else {
      onCameraIdle();
    }
  }

  /**
   * ASYNC delivery runs test data creation off the main thread, then the follow-up event hands
   * control back to the main thread.
   */
  @Subscribe(threadMode = ThreadMode.ASYNC)
  public void onEvent(final CreateTestOrdersEvent event) {
    RepositoryFactory.createTestOrderRepository(getContext()).initTestData();

    eventBus.post(new PaymentOrderReceivedEvent());
  }

  /**
   * MAIN_ORDERED delivery makes the fragment swap happen on the main thread, in posting order.
   */
  @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
  public void onEvent(final PaymentOrderReceivedEvent event) {
    getMainActivity().setCurrentFragment(State1OrdersActiveListFragment.newInstance(true));
  }

  /**
   * The private constructor means only this fragment can create the event.
   */
  public static final class CreateTestOrdersEvent {

    private CreateTestOrdersEvent() {
    }
  }
}
