/*
 * Walks the driver through a chain of checks after the start-work button is pressed, then opens
 * the work map: overlay permission for the work widget, battery-optimization exemption, a
 * high-accuracy location fix, resolving the driver's location, and loading city sectors. The field
 * state records which check comes next. Each step either pauses on a dialog, a settings screen or
 * an async load, or increments state and calls tryStartWork again. Dialog clicks, onActivityResult
 * and EventBus events resume the chain. The EventBus registration in customizeFragment must happen
 * before a resolver posts its event. The same fragment also runs a help tour over the toolbar,
 * drawer and start button.
 */
package mobi.prironix.driver.ui.fragment.work;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import java.util.List;

import mobi.prironix.common.model.PrironixException;
import mobi.prironix.common.model.location.LocationPoint;
import mobi.prironix.common.model.ui.ButtonAction;
import mobi.prironix.common.plugin.FragmentPlugin;
import mobi.prironix.common.plugin.PluginFactory;
import mobi.prironix.common.plugin.impl.location.LocationDetector;
import mobi.prironix.common.storage.LocationLocalStore;
import mobi.prironix.common.ui.dialog.ConfirmDialog;
import mobi.prironix.common.ui.fragment.BaseDataLoaderFragment;
import mobi.prironix.common.utils.AndroidFeatureUtils;
import mobi.prironix.common.utils.AndroidUtils;
import mobi.prironix.common.utils.CrashlyticsUtils;
import mobi.prironix.common.utils.DataUtils;
import mobi.prironix.common.utils.LogUtils;
import mobi.prironix.common.utils.PermissionUtils;
import mobi.prironix.common.utils.SnackbarUtils;
import mobi.prironix.driver.ComponentFactory;
import mobi.prironix.driver.R;
import mobi.prironix.driver.component.CitySectorMapLoader;
import mobi.prironix.driver.component.DriverLocationResolver;
import mobi.prironix.driver.model.repository.Locality;
import mobi.prironix.driver.storage.ApplicationSettingsLocalStore;
import mobi.prironix.driver.storage.WorkLocalStore;
import mobi.prironix.driver.storage.WorkSettingsLocalStore;
import mobi.prironix.driver.ui.activity.MainActivity;
import mobi.prironix.driver.utils.TapTargetPromptUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public abstract class AbstractWorkStartFragment extends BaseDataLoaderFragment
    implements MainActivityFragment, LocationDetector.LocationDetectListener, ConfirmDialog.ConfirmDialogClickListener {

  /**
   * Own subclass so the resolver, given this class at onLocationSuccess, posts an event type that
   * only this fragment's handler subscribes to.
   */
  public static final class DriverLocationResolveCompletedEvent
      extends DriverLocationResolver.AbstractDriverLocationResolveEvent {
  }

  /**
   * Passed to CitySectorMapLoader.loadCitySectors so the load result arrives at the matching
   * onEvent handler below.
   */
  public static final class CitySectorsLoadCompletedEvent
      extends CitySectorMapLoader.AbstractCitySectorsLoadEvent {
  }

  /**
   * Request codes let onActivityResult tell the battery-optimization screen from the
   * overlay-permission screen.
   */
  private static final int IGNORE_OPTIMIZATION_REQUEST = 340;
  private static final int ACTIVATION_WIDGET_REQUEST = 342;

  /**
   * Ids let the shared ConfirmDialog callbacks tell the widget prompt from the taximeter
   * debug-mode prompt.
   */
  private static final String WIDGET_CONFIRM_DIALOG_ID = AbstractWorkStartFragment.class.getSimpleName() + "1";
  private static final String TAXOMETR_DEBUG_MODE_DIALOG_ID = AbstractWorkStartFragment.class.getSimpleName() + "2";

  /**
   * Next step of tryStartWork: 0 is the overlay check, 1 the battery check, and any higher value
   * goes on to location detection.
   */
  private int state;
  protected Button btnWorkStart;

  protected final WorkSettingsLocalStore workSettingsLocalStore = getLocalStore(WorkSettingsLocalStore.class);
  protected final WorkLocalStore workLocalStore = getLocalStore(WorkLocalStore.class);
  protected final LocationLocalStore locationLocalStore = getLocalStore(LocationLocalStore.class);

  @Override
  @CallSuper
  protected void findViews(View view) {
    btnWorkStart = view.findViewById(R.id.btn_work_start);
  }

  @Override
  @CallSuper
  protected void customizeFragment(boolean restored, @NonNull Bundle bundle) {
    // Without registration the @Subscribe handlers never receive the resolver and sector-loader
    // events.
    eventBus.register(this);
    btnWorkStart.setOnClickListener(view -> onBtnWorkStartClick());
    addFloatActionButtonBehaviour(btnWorkStart);
  }

  private void onBtnWorkStartClick() {
    // Reset so every tap restarts the chain from the overlay check, even after an earlier run
    // stopped partway.
    state = 0;
    tryStartWork();
  }

  // Steps: 0 - overlay widget permission, 1 - battery optimization, then location detection
  @SuppressLint("BatteryLife")
  private void tryStartWork() {
    Context context = DataUtils.require(getContext());
    if (state == 0) {
      // Prompts only when the widget is enabled in app settings and overlay permission is missing;
      // otherwise step 0 is skipped.
      if (!PermissionUtils.isDrawOverlaysEnabled(context)
          && getLocalStore(ApplicationSettingsLocalStore.class).isWorkingWidgetEnabled()) {
        ConfirmDialog.show(this, WIDGET_CONFIRM_DIALOG_ID, getString(R.string.dialog_content_work_widget),
            R.string.dialog_btn_ok_work_widget_setup);
      } else {
        // Advancing and recursing moves straight to the next step; state only grows, so the
        // recursion is at most three calls deep.
        ++state;
        tryStartWork();
      }
    } else if (state == 1) {
      final String packageName = context.getPackageName();
      PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      if (AndroidUtils.isAndroid_6_0_OrHigher()) {
        // True when the app is not exempt from battery optimization; a null PowerManager counts as
        // exempt, and the step is skipped.
        boolean hasOptimized = pm != null && !pm.isIgnoringBatteryOptimizations(packageName);

        if (hasOptimized) {
          try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + packageName));
            // Launches only if some activity handles the request; the return leaves state at 1,
            // and onActivityResult advances it later.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
              startActivityForResult(intent, IGNORE_OPTIMIZATION_REQUEST);
              return;
            }
          } catch (ActivityNotFoundException ignore) {
          }
        }
        ++state;
        tryStartWork();
      } else {
        ++state;
        tryStartWork();
      }
    } else if (PluginFactory.isLocationDetectorSupported(getContext())) {
      requestCurrentLocation();
    } else {
      // Logs the device's feature list to help diagnose why no location detector is available.
      LogUtils.LOGD(TAG, "Available features:\n%s",
          DataUtils.join(AndroidFeatureUtils.getSystemAvailableFeatures(getContext()), "\n"));
      processInternalError(R.string.error_gps_not_found);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Both request codes are only launched on 6.0 or higher, so on older versions every result
    // goes to the superclass.
    if (AndroidUtils.isAndroid_6_0_OrHigher()) {
      if (requestCode == IGNORE_OPTIMIZATION_REQUEST) {
        Context context = DataUtils.require(getContext());
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean ignoringOptimized = pm != null && pm.isIgnoringBatteryOptimizations(context.getPackageName());
        // If the user declined the exemption, a snackbar explains it and its callback still
        // continues the chain. The validity check keeps a late callback from running once the
        // fragment state is no longer valid.
        if (!ignoringOptimized) {
          SnackbarUtils.showMediumSnackbar(getContainer(), getString(R.string.permission_battery_optimization_disabled),
              () -> {
                if (isFragmentStateValid()) {
                  ++state;
                  tryStartWork();
                }
              });
        } else {
          ++state;
          tryStartWork();
        }
      } else if (requestCode == ACTIVATION_WIDGET_REQUEST) {
        // A granted overlay permission advances the chain; a refusal reuses the cancel path of the
        // widget dialog.
        if (PermissionUtils.isDrawOverlaysEnabled(DataUtils.require(getContext()))) {
          ++state;
          tryStartWork();
        } else {
          onConfirmDialogCancelButtonClicked(WIDGET_CONFIRM_DIALOG_ID, Bundle.EMPTY);
        }
      } else {
        super.onActivityResult(requestCode, resultCode, data);
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onConfirmDialogOkButtonClicked(@NonNull String dialogId, @NonNull Bundle args) {
    if (WIDGET_CONFIRM_DIALOG_ID.equals(dialogId)) {
      if (AndroidUtils.isAndroid_6_0_OrHigher()) {
        // Opens the system overlay-permission screen; below 6.0 this permission needs no request,
        // so the chain just advances.
        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION), ACTIVATION_WIDGET_REQUEST);
      } else {
        ++state;
        tryStartWork();
      }
    } else if (TAXOMETR_DEBUG_MODE_DIALOG_ID.equals(dialogId)) {
      // Accepting clears the debug-mode flag, so later sector loads go straight to the map; either
      // button ends on WorkMapFragment.
      workSettingsLocalStore.setTaximeterDebugModeAvailable(false);
      getMainActivity().setCurrentFragment(WorkMapFragment.newInstance());
    }
  }

  @Override
  public void onConfirmDialogCancelButtonClicked(@NonNull String dialogId, @NonNull Bundle args) {
    if (WIDGET_CONFIRM_DIALOG_ID.equals(dialogId)) {
      // Declining the widget does not block work start; after the snackbar the chain resumes at
      // the battery step.
      SnackbarUtils.showMediumSnackbar(getContainer(), R.string.permission_create_widget_failed,
          () -> {
            if (isFragmentStateValid()) {
              ++state;
              tryStartWork();
            }
          });
    } else if (TAXOMETR_DEBUG_MODE_DIALOG_ID.equals(dialogId)) {
      getMainActivity().setCurrentFragment(WorkMapFragment.newInstance());
    }
  }

  /**
   * Results come back through the LocationDetectListener callbacks below. Their retry buttons call
   * this method rather than tryStartWork, so the permission steps are not repeated.
   */
  private void requestCurrentLocation() {
    startActionLoading(getString(R.string.gps_location_in_progress));
    LocationDetector locationDetector = PluginFactory.createLocationDetector(this);
    locationDetector.requestHighAccuracyCurrentLocation(this);
  }

  @Override
  public final void onLocationDetectDisabled() {
    showFullScreenError(false, R.drawable.picture_gps_satellite, getString(R.string.error_gps_disabled),
        new ButtonAction(R.string.btn_try_again) {
          @Override
          public void run() {
            requestCurrentLocation();
          }
        });
  }

  @Override
  public final void onPermissionsDenied(FragmentPlugin fragment, String... permissions) {
    onLocationDetectDisabled();
  }

  @Override
  public final void onLocationFailed(@NonNull Exception e) {
    // Records the failure as a non-fatal report before showing the retry screen.
    CrashlyticsUtils.logNonFatalException(new PrironixException("Detect failed:" + e.getMessage(), e));
    showFullScreenError(false, R.drawable.picture_gps_satellite, getString(R.string.error_location_resolve_failed),
        new ButtonAction(R.string.btn_try_again) {
          @Override
          public void run() {
            requestCurrentLocation();
          }
        });
  }

  @Override
  public final void onLocationRequestTimedOut() {
    showFullScreenError(false, R.drawable.picture_gps_satellite, getString(R.string.error_location_resolve_failed),
        new ButtonAction(R.string.btn_try_again) {
          @Override
          public void run() {
            requestCurrentLocation();
          }
        });
  }

  @Override
  public final void onLocationSuccess(@NonNull LocationPoint location) {
    LogUtils.LOGD(TAG, "Detected GPS coordinates: %s", location);
    // The resolver posts DriverLocationResolveCompletedEvent, handled by onEvent on the main
    // thread.
    DriverLocationResolver driverLocationResolver = ComponentFactory.createDriverLocationResolver(this);
    driverLocationResolver.resolveCurrentDriverLocation(location, DriverLocationResolveCompletedEvent.class);
  }

  @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
  public void onEvent(DriverLocationResolveCompletedEvent event) {
    // The country mismatch is checked before success, so a mismatch event is never treated as a
    // plain success.
    if (event.isOtherCountryDetected()) {
      processCountryMismatchLocationError(event);
    } else if (event.isSuccess()) {
      syncSectorsDatabase();
    } else {
      handleError(event, R.string.error_location_resolve_failed);
    }
  }

  /**
   * With no localities in the account location, nothing is loaded and the work map opens at once.
   */
  protected final void syncSectorsDatabase() {
    startActionLoading(getString(R.string.load_current_city_sectors));

    List<Locality> localities = Locality.createLocalitiesFromAccountLocation(locationLocalStore.getAccountLocation());
    if (localities.isEmpty()) {
      getMainActivity().setCurrentFragment(WorkMapFragment.newInstance());
      return;
    }

    CitySectorMapLoader citySectorMapLoader = ComponentFactory.createCitySectorMapLoader(this);
    citySectorMapLoader.loadCitySectors(localities, CitySectorsLoadCompletedEvent.class);
  }

  @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
  public void onEvent(CitySectorsLoadCompletedEvent event) {
    // After a successful load, the map opens directly unless taximeter debug mode is flagged; then
    // the confirm dialog decides.
    if (event.isSuccess()) {
      if (workSettingsLocalStore.isTaximeterDebugModeAvailable()) {
        ConfirmDialog.show(this, TAXOMETR_DEBUG_MODE_DIALOG_ID,
            getString(R.string.dialog_confirm_taximeter_in_debug_mode_title),
            getString(R.string.dialog_confirm_taximeter_in_debug_mode_content),
            R.string.dialog_confirm_taximeter_in_debug_mode_ok,
            R.string.dialog_confirm_taximeter_in_debug_mode_cancel,
            Bundle.EMPTY);
      } else {
        getMainActivity().setCurrentFragment(WorkMapFragment.newInstance());
      }
    } else {
      handleError(event, R.string.error_load_sector_map);
    }
  }

  protected void onHelpClicked() {
    // The tour is refused while loading or after a load error, when the target views may not be
    // usable.
    if (isDataLoadingError() || isProgress()) {
      SnackbarUtils.showShortSnackbar(getContainer(), R.string.help_not_available);
    } else {
      final MainActivity activity = getMainActivity();
      // The prompts run in the order added. addIfNotNull entries are skipped when the indicator
      // icon or demo button is null, so require inside their suppliers only sees non-null views.
      createTapTargetSequence()
          .addPrompt(TapTargetPromptUtils.rectToolbarPrompt(activity, activity.getToolbar().getHelpIcon(),
              R.string.help_welcome_toolbar_help_icon_title,
              R.string.help_welcome_toolbar_help_icon_description))
          .addPrompt(TapTargetPromptUtils.rectToolbarPrompt(activity, activity.getToolbar().getNavigationIcon(),
              R.string.help_welcome_toolbar_nav_title,
              R.string.help_welcome_toolbar_nav_description))
          .addPrompt(TapTargetPromptUtils.rectToolbarPrompt(activity, activity.getTvName(),
              R.string.help_welcome_drawer_name_title,
              R.string.help_welcome_drawer_name_description))
          .addPrompt(TapTargetPromptUtils.rectToolbarPrompt(activity, activity.getUvBalance(),
              R.string.help_welcome_drawer_balance_title,
              R.string.help_welcome_drawer_balance_description))
          .addIfNotNull(activity.getAnyIndicatorIcon(),
              () -> TapTargetPromptUtils.rectToolbarPrompt(activity, DataUtils.require(activity.getAnyIndicatorIcon()),
                  R.string.help_welcome_drawer_indicator_title,
                  R.string.help_welcome_drawer_indicator_description))
          .addPrompt(TapTargetPromptUtils.rectToolbarPrompt(activity, activity.getTvPrimaryPhone(),
              R.string.help_welcome_drawer_phone_title,
              R.string.help_welcome_drawer_phone_description))
          .addIfNotNull(getBtnStartDemo(),
              () -> TapTargetPromptUtils.rectViewPrompt(activity, DataUtils.require(getBtnStartDemo()),
                  R.string.help_welcome_toolbar_demo_title,
                  R.string.help_welcome_toolbar_demo_description))
          .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, btnWorkStart,
              R.string.help_welcome_toolbar_start_work_title,
              R.string.help_welcome_toolbar_start_work_description))
          .show();
    }
  }

  @Nullable
  protected View getBtnStartDemo() {
    return null;
  }

  @Override
  public void onBeforeShowPrompt(@NonNull MaterialTapTargetPrompt prompt, @NonNull View focalView) {
    // The name view is the first drawer target in the tour, so the drawer opens just before its
    // prompt.
    if (focalView == getMainActivity().getTvName()) {
      getMainActivity().openDrawer(false);
    }
  }

  @Override
  public void onAfterShownPrompt(@NonNull MaterialTapTargetPrompt prompt, @NonNull View focalView) {
    // The phone view is the last drawer target, so the drawer closes after its prompt is shown.
    if (focalView == getMainActivity().getTvPrimaryPhone()) {
      getMainActivity().closeDrawer();
    }
  }

  @Override
  public void onSequenceCanceled(@NonNull MaterialTapTargetPrompt prompt, @NonNull View focalView) {
    // A tour cancelled partway may leave the drawer open, so it is closed before the default
    // handling.
    getMainActivity().closeDrawer();
    super.onSequenceCanceled(prompt, focalView);
  }
}
