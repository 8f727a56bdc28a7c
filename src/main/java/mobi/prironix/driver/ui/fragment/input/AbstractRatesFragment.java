/*
 * Lets a driver view and edit a taxi rate, starting from a preset the server returns for the
 * current car's category and class. showCurrentView requests the preset, and the
 * RatePresetResponseEvent handler fills the setting items with it. If the subclass already has a
 * rate, that rate overlays the preset before display, and a separate copy of the untouched preset
 * is kept for the reset button. Tapping an item opens InputValueActivity under a per-item request
 * code, and onActivityResult writes the answer back into that item. The action button reads every
 * item back into a new Rate and hands it to the subclass's saveChanges.
 */
package mobi.prironix.driver.ui.fragment.input;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.prironix.common.component.UnitFactory;
import mobi.prironix.common.event.AbstractRestResultEvent;
import mobi.prironix.common.model.Unit;
import mobi.prironix.common.model.logic.Category;
import mobi.prironix.common.model.logic.CurrencyUnit;
import mobi.prironix.common.model.logic.PriceChangeType;
import mobi.prironix.common.model.logic.RateType;
import mobi.prironix.common.model.logic.VectorChangeType;
import mobi.prironix.common.model.order.PriceChange;
import mobi.prironix.common.model.restriction.AllowedValuesRestrictions;
import mobi.prironix.common.model.restriction.DecimalRestrictions;
import mobi.prironix.common.model.ui.InputValueParams;
import mobi.prironix.common.rest.RestService;
import mobi.prironix.common.storage.UnitsLocalStore;
import mobi.prironix.common.ui.dialog.ConfirmDialog;
import mobi.prironix.common.ui.fragment.BaseDataLoaderFragment;
import mobi.prironix.common.ui.view.SettingCheckboxItem;
import mobi.prironix.common.ui.view.SettingUnitItem;
import mobi.prironix.common.utils.DataUtils;
import mobi.prironix.common.utils.FormatUtils;
import mobi.prironix.common.utils.UiUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.model.Constants;
import mobi.prironix.driver.model.local.impl.RateDescriptor;
import mobi.prironix.driver.model.rest.common.Rate;
import mobi.prironix.driver.model.rest.request.signup.Car;
import mobi.prironix.driver.model.rest.response.RatePresetResponse;
import mobi.prironix.driver.model.rest.response.RateRestrictions;
import mobi.prironix.driver.rest.ParamsRestService;
import mobi.prironix.driver.ui.activity.HelpActivity;
import mobi.prironix.driver.ui.activity.InputValueActivity;
import mobi.prironix.driver.ui.dialog.RateTypeDialog;
import mobi.prironix.driver.utils.DistanceUnitCaptionFactory;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses supply the car, the existing rate, the button caption and the save step; this class
 * owns loading, display, editing and instance-state handling. It listens both to the rate-type
 * picker and to the reset confirmation dialog.
 */
public abstract class AbstractRatesFragment extends BaseDataLoaderFragment
  implements RateTypeDialog.RateTypeDialogClickListener, ConfirmDialog.ConfirmDialogClickListener {

  private static final String SUPER_STATE = "mc";

  /**
   * Bundle keys for instance state. PRICE_CHANGE is only a prefix: the view id is appended to it,
   * giving one key per price-change item.
   */
  private static final String RATE_TYPE_INDEX = "ma";
  private static final String PRICE_CHANGE = "mb";
  private static final String RECOMMEND_RATE = "md";
  /**
   * Key under which showCurrentView stores the car category ordinal in the load extras, so the
   * response handler can rebuild the Category.
   */
  private static final String CAR_CATEGORY = "cc";
  /**
   * Dialog id for the reset confirmation. onConfirmDialogOkButtonClicked does not compare ids, so
   * this is the only confirm dialog the fragment expects to show.
   */
  private static final String CONFIRM_RESET_RATE_DIALOG_ID = AbstractRatesFragment.class.getSimpleName() + "1";

  /**
   * Event type that the preset request result is delivered as; its class is passed to
   * startInitLoading and matched by onEvent.
   */
  public static final class RatePresetResponseEvent extends AbstractRestResultEvent<RatePresetResponse> {}

  /**
   * One request code per editable item, 23 to 41, all distinct; onActivityResult uses them to
   * route each result back to the item that started the input. Any code outside this set goes to
   * the superclass.
   */
  private static final int SI_MIN_COST_REQUEST_CODE = 23;
  private static final int SI_KM_IN_MIN_COST_REQUEST_CODE = 24;
  private static final int SI_MIN_IN_MIN_COST_REQUEST_CODE = 25;
  private static final int SI_PRICE_PER_KM_IN_CITY_REQUEST_CODE = 26;
  private static final int SI_PRICE_PER_MIN_IN_CITY_REQUEST_CODE = 27;
  private static final int SI_PRICE_PER_KM_OUT_CITY_REQUEST_CODE = 28;
  private static final int SI_PRICE_PER_MIN_OUT_CITY_REQUEST_CODE = 29;
  private static final int SI_DELIVERY_PRICE_PER_KM_REQUEST_CODE = 30;
  private static final int SI_DELIVERY_PRICE_PER_MIN_REQUEST_CODE = 31;
  private static final int SI_WAITING_PRICE_REQUEST_CODE = 32;
  private static final int SI_FREE_WAITING_REQUEST_CODE = 33;
  private static final int SI_PEAK_HOUR_MORNING_PRICE_CHANGE_REQUEST_CODE = 34;
  private static final int SI_PEAK_HOUR_EVENING_PRICE_CHANGE_REQUEST_CODE = 35;
  private static final int SI_NIGHT_PRICE_CHANGE_REQUEST_CODE = 36;
  private static final int SI_WEEKEND_PRICE_CHANGE_REQUEST_CODE = 37;
  private static final int SI_ASSIGN_TO_FUEL_REQUEST_CODE = 38;
  private static final int SI_BAD_WEATHER_PRICE_CHANGE_REQUEST_CODE = 39;
  private static final int SI_CELEBRATION_PRICE_CHANGE_REQUEST_CODE = 40;
  private static final int SI_UNIVERSAL_CATEGORY_PRICE_CHANGE_REQUEST_CODE = 41;

  /**
   * Descriptors for the three rate types shown in RateTypeDialog; onRateSelected compares incoming
   * indexes against their getIndex values.
   */
  private final RateDescriptor timeRateType;

  private final RateDescriptor dynaRateType;

  private final RateDescriptor distanceRateType;

  /**
   * The three descriptors in RateType ordinal order, as built by buildRateList.
   */
  private final ArrayList<RateDescriptor> rateDescriptors;

  /**
   * The PriceChange behind each price-change item, keyed by that item's view id. These entries,
   * rather than the item text, are what buildNewRate saves and what the price-change editors start
   * from. A key may map to null, which means no change is set.
   */
  private final Map<Integer, PriceChange> priceChangeMap;

  /**
   * Store for the user's distance unit and national currency; it is fetched once, in the
   * constructor.
   */
  private final UnitsLocalStore unitsLocalStore;

  /**
   * National currency read at construction time; it is the unit for every money value and for
   * fixed price changes.
   */
  private final CurrencyUnit currency;

  private TextView tvRateType;

  /**
   * Copy of the server preset as received, before any existing rate is merged in. The reset button
   * restores it, and onRateSelected reads its presence flags, so it must be loaded before either
   * runs.
   */
  private Rate recommendRate;

  private SettingUnitItem siMinCost;
  private SettingUnitItem siKmInMinCost;
  private SettingUnitItem siMinInMinCost;

  private SettingUnitItem siPricePerKmInCity;
  private SettingUnitItem siPricePerMinInCity;

  private SettingUnitItem siPricePerKmOutCity;
  private SettingUnitItem siPricePerMinOutCity;

  private SettingUnitItem siDeliveryPricePerKm;
  private SettingUnitItem siDeliveryPricePerMin;

  private SettingUnitItem siFreeWaiting;
  private SettingUnitItem siWaitingPrice;

  private SettingUnitItem siPeakHourMorningPriceChange;
  private SettingUnitItem siPeakHourEveningPriceChange;
  private SettingUnitItem siNightPriceChange;
  private SettingUnitItem siWeekendPriceChange;
  private SettingCheckboxItem siAssignToFuel;
  private SettingUnitItem siBadWeatherPriceChange;
  private SettingUnitItem siCelebrationPriceChange;
  private SettingUnitItem siUniversalCategoryPriceChange;
  private View vUniversalCategoryPriceDelimiter;

  private ViewGroup vgBottomControl;
  private Button btnReset;
  private Button btnAction;

  /**
   * Selected rate type as a RateType ordinal; buildNewRate maps it back through RateType.values().
   * The value -1 means nothing has been selected yet.
   */
  private int rateTypeIndex;

  /**
   * Runs before the fragment has views, so only the descriptors, the map and the store-derived
   * fields are set here. The view fields are filled later by findViews.
   */
  public AbstractRatesFragment() {
    timeRateType = new RateDescriptor(
      RateType.time,
      R.drawable.ic_timer_rate_dark,
      R.string.item_rate_type_time,
      R.string.item_rate_type_time_notes,
      R.string.item_rate_type_time_notes_recommend
    );

    dynaRateType = new RateDescriptor(
      RateType.dynamic,
      R.drawable.ic_dyna_rate_dark,
      R.string.item_rate_type_dyna,
      R.string.item_rate_type_dyna_notes,
      R.string.item_rate_type_dyna_notes_recommend
    );

    distanceRateType = new RateDescriptor(
      RateType.distance,
      R.drawable.ic_km_rate_dark,
      R.string.item_rate_type_km,
      R.string.item_rate_type_km_notes,
      R.string.item_rate_type_km_notes_recommend
    );

    // Sorting by ordinal makes the list order follow the RateType enum, whatever order the
    // descriptors are passed in.
    rateDescriptors = buildRateList(timeRateType, dynaRateType, distanceRateType);
    priceChangeMap = new HashMap<>();
    // The currency is read once here, so a change in the store while this fragment exists does not
    // reach currency.
    unitsLocalStore = getLocalStore(UnitsLocalStore.class);
    currency = unitsLocalStore.getNationalCurrency();

    // Starts as "no type chosen"; a value is set by onRateSelected once a preset arrives or state
    // is restored.
    rateTypeIndex = -1;
  }

  /**
   * String resource shown on the action button, applied in customizeFragment.
   */
  @StringRes
  protected abstract int getButtonActionCaption();

  protected abstract Car getCurrentCar();

  /**
   * Only called when hasRate returns true; the result is overlaid on the preset before display.
   */
  protected abstract Rate getCurrentRate();

  /**
   * Receives the Rate built from the current item values when the action button is pressed.
   */
  protected abstract void saveChanges(@NonNull Rate newRate);

  protected abstract boolean hasRate();

  /**
   * Updates the header and the enabled state of each per-distance and per-time item to match the
   * chosen type. Dynamic enables both groups, time disables every distance item, and distance
   * disables every time item. Optional items are enabled only if recommendRate has that field, so
   * recommendRate must be non-null before this is called. Min cost, waiting and the price changes
   * are left as they are.
   */
  @Override
  public void onRateSelected(int rateTypeIndex) {
    // Indexes are matched through the descriptors' getIndex values. Any other index throws before
    // rateTypeIndex is assigned, so the stored type keeps its old value.
    if (rateTypeIndex == dynaRateType.getIndex()) {
      tvRateType.setText(dynaRateType.getHeader());
      // Under the dynamic type, the optional per-km and per-min items follow the preset, so a
      // field the preset lacks stays disabled.
      siKmInMinCost.setEnabled(recommendRate.isKmInMinCostPresent());
      siMinInMinCost.setEnabled(recommendRate.isMinInMinCostPresent());
      siPricePerKmInCity.setEnabled(true);
      siPricePerMinInCity.setEnabled(true);
      siPricePerKmOutCity.setEnabled(true);
      siPricePerMinOutCity.setEnabled(true);
      siDeliveryPricePerKm.setEnabled(recommendRate.isDeliveryPricePerKmPresent());
      siDeliveryPricePerMin.setEnabled(recommendRate.isDeliveryPricePerMinPresent());
    } else if (rateTypeIndex == timeRateType.getIndex()) {
      tvRateType.setText(timeRateType.getHeader());
      siKmInMinCost.setEnabled(false);
      siMinInMinCost.setEnabled(recommendRate.isMinInMinCostPresent());
      siPricePerKmInCity.setEnabled(false);
      siPricePerMinInCity.setEnabled(true);
      siPricePerKmOutCity.setEnabled(false);
      siPricePerMinOutCity.setEnabled(true);
      siDeliveryPricePerKm.setEnabled(false);
      siDeliveryPricePerMin.setEnabled(recommendRate.isDeliveryPricePerMinPresent());
    } else if (rateTypeIndex == distanceRateType.getIndex()) {
      tvRateType.setText(distanceRateType.getHeader());
      siKmInMinCost.setEnabled(recommendRate.isKmInMinCostPresent());
      siMinInMinCost.setEnabled(false);
      siPricePerKmInCity.setEnabled(true);
      siPricePerMinInCity.setEnabled(false);
      siPricePerKmOutCity.setEnabled(true);
      siPricePerMinOutCity.setEnabled(false);
      siDeliveryPricePerKm.setEnabled(recommendRate.isDeliveryPricePerKmPresent());
      siDeliveryPricePerMin.setEnabled(false);
    } else {
      throw new IllegalArgumentException("Undefined index: " + rateTypeIndex);
    }

    // Stored last, so it changes only after one of the three branches has succeeded.
    this.rateTypeIndex = rateTypeIndex;
  }

  /**
   * Opens the help screen with the rate-type explanation stored as a raw HTML resource.
   */
  @Override
  public void onReadMoreClicked() {
    HelpActivity.showHelp(this,
      R.string.tv_rate_type_read_more,
      R.raw.html_text_settings_rates, null);
  }

  /**
   * Arrays.asList gives a fixed-size list backed by the varargs array. That list can be sorted in
   * place, and copying it gives a resizable ArrayList to return.
   */
  private ArrayList<RateDescriptor> buildRateList(RateDescriptor... arr) {
    List<RateDescriptor> list = Arrays.asList(arr);
    Collections.sort(list, (d1, d2) -> Integer.compare(d1.getRateType().ordinal(), d2.getRateType().ordinal()));
    return new ArrayList<>(list);
  }

  @Override
  protected final int getLayoutId() {
    return R.layout.fragment_input_rate;
  }

  /**
   * Must run before customizeFragment, which attaches listeners to every field assigned here.
   */
  @Override
  protected final void findViews(View v) {
    tvRateType = (TextView) v.findViewById(R.id.tv_rate_type);
    siMinCost = (SettingUnitItem) v.findViewById(R.id.si_min_cost);
    siKmInMinCost = (SettingUnitItem) v.findViewById(R.id.si_km_in_min_cost);
    siMinInMinCost = (SettingUnitItem) v.findViewById(R.id.si_min_in_min_cost);
    siPricePerKmInCity = (SettingUnitItem) v.findViewById(R.id.si_price_per_km_in_city);
    siPricePerMinInCity = (SettingUnitItem) v.findViewById(R.id.si_price_per_min_in_city);
    siPricePerKmOutCity = (SettingUnitItem) v.findViewById(R.id.si_price_per_km_out_city);
    siPricePerMinOutCity = (SettingUnitItem) v.findViewById(R.id.si_price_per_min_out_city);
    siDeliveryPricePerKm = (SettingUnitItem) v.findViewById(R.id.si_delivery_price_per_km);
    siDeliveryPricePerMin = (SettingUnitItem) v.findViewById(R.id.si_delivery_price_per_min);
    siWaitingPrice = (SettingUnitItem) v.findViewById(R.id.si_waiting_price);
    siFreeWaiting = (SettingUnitItem) v.findViewById(R.id.si_free_waiting);

    siPeakHourMorningPriceChange = (SettingUnitItem) v.findViewById(R.id.si_peak_hour_morning_price_change);
    siPeakHourEveningPriceChange = (SettingUnitItem) v.findViewById(R.id.si_peak_hour_evening_price_change);
    siNightPriceChange = (SettingUnitItem) v.findViewById(R.id.si_night_price_change);
    siWeekendPriceChange = (SettingUnitItem) v.findViewById(R.id.si_weekend_price_change);
    siBadWeatherPriceChange = (SettingUnitItem) v.findViewById(R.id.si_bad_weather_price_change);
    siCelebrationPriceChange = (SettingUnitItem) v.findViewById(R.id.si_celebration_price_change);
    siUniversalCategoryPriceChange = (SettingUnitItem) v.findViewById(R.id.si_universal_category_price_change);
    vUniversalCategoryPriceDelimiter = v.findViewById(R.id.v_universal_category_price_delimiter);
    siAssignToFuel = (SettingCheckboxItem) v.findViewById(R.id.si_assign_to_fuel);

    vgBottomControl = (ViewGroup) v.findViewById(R.id.vg_bottom_control);
    btnReset = (Button) v.findViewById(R.id.btn_reset);
    btnAction = (Button) v.findViewById(R.id.btn_action);
  }

  @CallSuper
  @Override
  protected void customizeFragment(final boolean restore, @NonNull final Bundle savedInstanceState) {
    tvRateType.setOnClickListener(v -> onTvRateTypeClick());

    siMinCost.setOnClickListener(v -> onSiMinCostClick());
    siKmInMinCost.setOnClickListener(v -> onSiKmInMinCostClick());
    // Items priced by distance get a caption chosen from DistanceUnitCaptionFactory for the user's
    // distance unit, so the labels follow that unit.
    siKmInMinCost.setCaption(getString(DistanceUnitCaptionFactory.getKmInMinCostCaptionShort(unitsLocalStore.getDistanceUnit())));

    siMinInMinCost.setOnClickListener(v -> onSiMinInMinCostClick());

    siPricePerKmInCity.setOnClickListener(v -> onSiPricePerKmInCityClick());
    siPricePerKmInCity.setCaption(getString(DistanceUnitCaptionFactory.getPricePerKmInCityShort(unitsLocalStore.getDistanceUnit())));

    siPricePerMinInCity.setOnClickListener(v -> onSiPricePerMinInCityClick());

    siPricePerKmOutCity.setOnClickListener(v -> onSiPricePerKmOutCityClick());
    siPricePerKmOutCity.setCaption(getString(DistanceUnitCaptionFactory.getPricePerKmOutCityShort(unitsLocalStore.getDistanceUnit())));

    siPricePerMinOutCity.setOnClickListener(v -> onSiPricePerMinOutCityClick());

    siDeliveryPricePerKm.setOnClickListener(v -> onSiDeliveryPricePerKmClick());
    siDeliveryPricePerKm.setCaption(getString(DistanceUnitCaptionFactory.getDeliveryPricePerKmShort(unitsLocalStore.getDistanceUnit())));

    siDeliveryPricePerMin.setOnClickListener(v -> onSiDeliveryPricePerMinClick());
    siWaitingPrice.setOnClickListener(v -> onSiWaitingPriceClick());
    siFreeWaiting.setOnClickListener(v -> onSiFreeWaitingClick());

    siAssignToFuel.setOnClickListener(v -> onSiAssignToFuelClick());
    siPeakHourMorningPriceChange.setOnClickListener(v -> onSiPeakHourMorningPriceChangeClick());
    siPeakHourEveningPriceChange.setOnClickListener(v -> onSiPeakHourEveningPriceChangeClick());
    siNightPriceChange.setOnClickListener(v -> onSiNightPriceChangeClick());
    siWeekendPriceChange.setOnClickListener(v -> onSiWeekendPriceChangeClick());
    siBadWeatherPriceChange.setOnClickListener(v -> onSiBadWeatherPriceChangeClick());
    siCelebrationPriceChange.setOnClickListener(v -> onSiCelebrationPriceChangeClick());
    siUniversalCategoryPriceChange.setOnClickListener(v -> onSiUniversalCategoryPriceChangeClick());

    btnReset.setOnClickListener(v -> onBtnResetClicked());

    // The rate is rebuilt from the items at the moment of the click, so edits that have not been
    // confirmed through onActivityResult are not included.
    btnAction.setOnClickListener((v) -> saveChanges(buildNewRate()));

    // Registration lets onEvent receive RatePresetResponseEvent.
    eventBus.register(this);

    addFloatActionButtonBehaviour(vgBottomControl);

    btnAction.setText(getButtonActionCaption());

    // The fuel price option is kept hidden
    siAssignToFuel.setVisibility(View.GONE);

    // Restore path: brings back the type index, every price-change entry and the recommended rate
    // saved by onSaveInstanceState.
    if (restore) {
      rateTypeIndex = savedInstanceState.getInt(RATE_TYPE_INDEX, -1);

      // This id list must match the price-change items whose view ids setPriceChange uses as map
      // keys, or those entries are not restored.
      for (Integer id : new Integer[]{
        R.id.si_peak_hour_morning_price_change,
        R.id.si_peak_hour_evening_price_change,
        R.id.si_night_price_change,
        R.id.si_weekend_price_change,
        R.id.si_bad_weather_price_change,
        R.id.si_celebration_price_change,
        R.id.si_universal_category_price_change}) {
        // A key missing from the bundle gives null, which puts a null entry into the map, the same
        // as "no change set".
        priceChangeMap.put(id, savedInstanceState.getParcelable(PRICE_CHANGE + id));
      }

      recommendRate = savedInstanceState.getParcelable(RECOMMEND_RATE);

      // recommendRate is null when state was saved before the preset arrived; onRateSelected would
      // fail without it, so it is skipped in that case.
      if (recommendRate != null) {
        // onRateSelected also assigns rateTypeIndex, so after this call the index holds the
        // recommended rate's type and replaces the value read from the bundle just above.
        onRateSelected(recommendRate.getRateType().ordinal());
      }
    }
  }

  /**
   * Final, so subclasses cannot change which keys are written; these are the keys
   * customizeFragment reads on restore.
   */
  @Override
  public final void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);

    savedInstanceState.putInt(RATE_TYPE_INDEX, rateTypeIndex);

    // A null recommendRate is saved as null, which the restore path checks for.
    savedInstanceState.putParcelable(RECOMMEND_RATE, recommendRate);

    // Each entry, null ones included, is stored under PRICE_CHANGE followed by the view id.
    for (Map.Entry<Integer, PriceChange> entry : priceChangeMap.entrySet()) {
      savedInstanceState.putParcelable(PRICE_CHANGE + entry.getKey(), entry.getValue());
    }
  }

  /**
   * Starts the preset request when the base class reports that data still has to be loaded;
   * otherwise it only clears an earlier error state.
   */
  protected final void showCurrentView() {
    hideLoadingIfError();

    if (isRequireDataLoading()) {
      // getCurrentCar must return a car with a category here, since its ordinal and class are read
      // at once.
      final Car car = getCurrentCar();
      final Bundle extras = new Bundle();
      // The category ordinal travels with the request so that onEvent can recover the category
      // from event.getArgs().
      extras.putInt(CAR_CATEGORY, car.getCategory().ordinal());
      startInitLoading(RestService.getService(ParamsRestService.class).ratePreset(car.getCategory(), car.getCarClass()), RatePresetResponseEvent.class, extras);
    }
  }

  /**
   * MAIN_ORDERED makes EventBus queue delivery on the main thread, so views can be touched here
   * even when the event is posted from another thread.
   */
  @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
  public final void onEvent(RatePresetResponseEvent event) {
    if (event.isSuccess()) {
      hideLoading();

      Rate rate = null;

      // The subclass's existing rate, if any, overrides the preset values in
      // handleRatePresetResponseSuccess.
      if (hasRate()) {
        rate = getCurrentRate();
      }

      // Rebuilds the category from the ordinal that showCurrentView put in the extras.
      final Category category = Category.values()[event.getArgs().getInt(CAR_CATEGORY, -1)];

      handleRatePresetResponseSuccess(event.getModel(), category, rate);

      // Loading is marked complete only after the values are displayed; a failed response goes to
      // handleError instead.
      completeDataLoading();
    } else {
      handleError(event);
    }
  }

  /**
   * Asks for confirmation first; the reset itself happens in onConfirmDialogOkButtonClicked.
   */
  private void onBtnResetClicked() {
    ConfirmDialog.show(this, CONFIRM_RESET_RATE_DIALOG_ID, null,
      getString(R.string.dialog_reset_rate_question),
      R.string.btn_reset);
  }

  /**
   * Writes the preset values back into the items. It does not call onRateSelected or
   * setVisibilities, so the selected type and the visible optional fields stay as they were. An
   * optional field the preset lacks keeps its current value, because setValues skips it.
   */
  @Override
  public void onConfirmDialogOkButtonClicked(@NonNull String dialogId, @NonNull Bundle extras) {
    setValues(recommendRate);
  }

  /**
   * Order matters: recommendRate is copied from the preset before the existing rate is merged into
   * that same preset object. If the copy came after the merge, the reset button would restore the
   * user's own rate instead of the preset.
   */
  private void handleRatePresetResponseSuccess(@NonNull RatePresetResponse preset, @NonNull Category category, @Nullable Rate rate) {
    final Rate rateTemplate = preset.getRate();
    recommendRate = new Rate();
    recommendRate.updateFrom(rateTemplate);

    if (rate != null) {
      // The preset object itself is changed here, so from this point rateTemplate holds the merged
      // values that get displayed.
      rateTemplate.updateFrom(rate);
    }

    // The type comes from the merged template, while onRateSelected takes its enable flags from
    // recommendRate; both were set above.
    onRateSelected(rateTemplate.getRateType().ordinal());

    setRestrictions(preset);
    setValues(rateTemplate);
    // Visibility comes from the merged template's presence flags. buildNewRate later reads
    // optional fields only from visible items.
    setVisibilities(category, rateTemplate);
  }

  /**
   * Gives each editable item its input limits. Money items get two-decimal DecimalRestrictions,
   * and the km, minutes and free-waiting items get allowed-value lists built from the preset. The
   * price-change items receive nothing from this method.
   */
  private void setRestrictions(@NonNull RatePresetResponse preset) {
    final Context context = getContext();

    // Two decimal places for every money value.
    final Integer scale = 2;
    if (preset.isRestrictionsPresent()) {
      final RateRestrictions restrictions = preset.getRestrictions();

      // A missing minimum becomes zero, so negative amounts are always below the lower bound. The
      // maximum is passed as the server sent it, possibly null.
      siMinCost.setRestrictions(new DecimalRestrictions()
        .setTrim()
        .setScale(scale)
        .setMin(restrictions.getMinMinCost() == null ? BigDecimal.ZERO : restrictions.getMinMinCost())
        .setMax(restrictions.getMaxMinCost()));

      // Choices come from the preset's km list together with the server's min and max, and are
      // labelled in the user's distance unit.
      siKmInMinCost.setRestrictions(new AllowedValuesRestrictions(
        DataUtils.toAllowedValueItems(context, preset.getKmsInMinCost(), restrictions.getMinKmInMinCost(), restrictions.getMaxKmInMinCost(), unitsLocalStore.getDistanceUnit())
      ));

      siMinInMinCost.setRestrictions(new AllowedValuesRestrictions(
        DataUtils.toAllowedValueItems(context, preset.getMinsInMinCost(), restrictions.getMinMinInMinCost(), restrictions.getMaxMinInMinCost(), UnitFactory.min())
      ));

      siPricePerKmInCity.setRestrictions(new DecimalRestrictions()
        .setTrim()
        .setScale(scale)
        .setMin(restrictions.getMinPricePerKmInCity() == null ? BigDecimal.ZERO : restrictions.getMinPricePerKmInCity())
        .setMax(restrictions.getMaxPricePerKmInCity()));

      siPricePerMinInCity.setRestrictions(new DecimalRestrictions()
        .setTrim()
        .setScale(scale)
        .setMin(restrictions.getMinPricePerMinInCity() == null ? BigDecimal.ZERO : restrictions.getMinPricePerMinInCity())
        .setMax(restrictions.getMaxPricePerMinInCity()));

      siPricePerKmOutCity.setRestrictions(new DecimalRestrictions()
        .setTrim()
        .setScale(scale)
        .setMin(restrictions.getMinPricePerKmOutCity() == null ? BigDecimal.ZERO : restrictions.getMinPricePerKmOutCity())
        .setMax(restrictions.getMaxPricePerKmOutCity()));

      siPricePerMinOutCity.setRestrictions(new DecimalRestrictions()
        .setTrim()
        .setScale(scale)
        .setMin(restrictions.getMinPricePerMinOutCity() == null ? BigDecimal.ZERO : restrictions.getMinPricePerMinOutCity())
        .setMax(restrictions.getMaxPricePerMinOutCity()));

      siDeliveryPricePerKm.setRestrictions(new DecimalRestrictions()
        .setTrim()
        .setScale(scale)
        .setMin(restrictions.getMinDeliveryPricePerKm() == null ? BigDecimal.ZERO : restrictions.getMinDeliveryPricePerKm())
        .setMax(restrictions.getMaxDeliveryPricePerKm()));

      siDeliveryPricePerMin.setRestrictions(new DecimalRestrictions()
        .setTrim()
        .setScale(scale)
        .setMin(restrictions.getMinDeliveryPricePerMin() == null ? BigDecimal.ZERO : restrictions.getMinDeliveryPricePerMin())
        .setMax(restrictions.getMaxDeliveryPricePerMin()));

      siWaitingPrice.setRestrictions(new DecimalRestrictions()
        .setTrim()
        .setScale(scale)
        .setMin(restrictions.getMinWaitingPrice() == null ? BigDecimal.ZERO : restrictions.getMinWaitingPrice())
        .setMax(restrictions.getMaxWaitingPrice()));

      siFreeWaiting.setRestrictions(new AllowedValuesRestrictions(
        DataUtils.toAllowedValueItems(context, preset.getFreeWaitingIntervals(), restrictions.getMinFreeWaitingTime(), restrictions.getMaxFreeWaitingTime(), UnitFactory.min())
      ));

    } else {
      // With no server restrictions, the eight decimal items share this one instance, so anything
      // that changes it changes it for all of them.
      final DecimalRestrictions decimalRestrictions = new DecimalRestrictions()
        .setTrim()
        .setScale(scale);

      siMinCost.setRestrictions(decimalRestrictions);
      // Allowed values come from the preset lists alone, with no min/max bounds.
      siKmInMinCost.setRestrictions(new AllowedValuesRestrictions(
        DataUtils.toAllowedValueItems(context, preset.getKmsInMinCost(), unitsLocalStore.getDistanceUnit())
      ));
      siMinInMinCost.setRestrictions(new AllowedValuesRestrictions(
        DataUtils.toAllowedValueItems(context, preset.getMinsInMinCost(), UnitFactory.min())
      ));
      siPricePerKmInCity.setRestrictions(decimalRestrictions);
      siPricePerMinInCity.setRestrictions(decimalRestrictions);
      siPricePerKmOutCity.setRestrictions(decimalRestrictions);
      siPricePerMinOutCity.setRestrictions(decimalRestrictions);
      siDeliveryPricePerKm.setRestrictions(decimalRestrictions);
      siDeliveryPricePerMin.setRestrictions(decimalRestrictions);
      siWaitingPrice.setRestrictions(decimalRestrictions);
      siFreeWaiting.setRestrictions(new AllowedValuesRestrictions(
        DataUtils.toAllowedValueItems(context, preset.getFreeWaitingIntervals(), UnitFactory.min())
      ));
    }
  }

  /**
   * Copies a Rate into the items. Optional fields the rate lacks are skipped, so those items keep
   * whatever they showed before. The price-change fields go through setPriceChange, which also
   * refreshes priceChangeMap.
   */
  private void setValues(Rate rate) {
    // Money values are shown in the national currency; the km field uses the user's distance unit
    // and time fields use minutes.
    siMinCost.setValue(rate.getMinCost(), currency);

    if (rate.isKmInMinCostPresent()) {
      siKmInMinCost.setValue(rate.getKmInMinCost(), unitsLocalStore.getDistanceUnit());
    }

    if (rate.isMinInMinCostPresent()) {
      siMinInMinCost.setValue(rate.getMinInMinCost(), UnitFactory.min());
    }

    siPricePerKmInCity.setValue(rate.getPricePerKmInCity(), currency);
    siPricePerMinInCity.setValue(rate.getPricePerMinInCity(), currency);
    siPricePerKmOutCity.setValue(rate.getPricePerKmOutCity(), currency);
    siPricePerMinOutCity.setValue(rate.getPricePerMinOutCity(), currency);

    if (rate.isDeliveryPricePerKmPresent()) {
      siDeliveryPricePerKm.setValue(rate.getDeliveryPricePerKm(), currency);
    }

    if (rate.isDeliveryPricePerMinPresent()) {
      siDeliveryPricePerMin.setValue(rate.getDeliveryPricePerMin(), currency);
    }

    siWaitingPrice.setValue(rate.getWaitingPrice(), currency);

    siFreeWaiting.setValue(rate.getFreeWaitingTime(), UnitFactory.min());

    setPriceChange(rate.getPeakHourMorningPriceChange(), siPeakHourMorningPriceChange, currency, R.string.tv_rate_peak_hour_morning_surcharge);
    setPriceChange(rate.getPeakHourEveningPriceChange(), siPeakHourEveningPriceChange, currency, R.string.tv_rate_peak_hour_evening_surcharge);
    setPriceChange(rate.getNightPriceChange(), siNightPriceChange, currency, R.string.tv_rate_night_surcharge);
    setPriceChange(rate.getWeekendPriceChange(), siWeekendPriceChange, currency, R.string.tv_rate_weekend_surcharge);

    // The checkbox reflects the rate, but buildNewRate does not read it.
    siAssignToFuel.setChecked(rate.isAssignToFuel());

    setPriceChange(rate.getBadWeatherPriceChange(), siBadWeatherPriceChange, currency, R.string.tv_rate_bad_weather_surcharge);
    setPriceChange(rate.getCelebrationPriceChange(), siCelebrationPriceChange, currency, R.string.tv_rate_celebration_surcharge);
    setPriceChange(rate.getUniversalCategoryPriceChange(), siUniversalCategoryPriceChange, currency, R.string.tv_rate_universal_category_surcharge);
  }

  /**
   * Shows an optional field only when the rate has it. Because buildNewRate keys off VISIBLE, this
   * also decides which optional fields are saved.
   */
  private void setVisibilities(@NonNull Category category, Rate rate) {
    siKmInMinCost.setVisibility(rate.isKmInMinCostPresent() ? View.VISIBLE : View.GONE);
    siMinInMinCost.setVisibility(rate.isMinInMinCostPresent() ? View.VISIBLE : View.GONE);

    siDeliveryPricePerKm.setVisibility(rate.isDeliveryPricePerKmPresent() ? View.VISIBLE : View.GONE);
    siDeliveryPricePerMin.setVisibility(rate.isDeliveryPricePerMinPresent() ? View.VISIBLE : View.GONE);

    // The universal-category surcharge and its divider appear only for the universal car category.
    if (category == Category.universal) {
      siUniversalCategoryPriceChange.setVisibility(View.VISIBLE);
      vUniversalCategoryPriceDelimiter.setVisibility(View.VISIBLE);
    } else {
      siUniversalCategoryPriceChange.setVisibility(View.GONE);
      vUniversalCategoryPriceDelimiter.setVisibility(View.GONE);
    }
  }

  /**
   * Shows one price change and records it in priceChangeMap under the item's view id. A fixed
   * change is shown in currency, any other type in percent, with a "+ " prefix for a surcharge and
   * "- " otherwise. For example, a fixed surcharge of 50 shows "+ " then 50 in the national
   * currency, with the caption filled by the surcharge word. A null change clears the item, stores
   * null and uses the surcharge wording.
   */
  private void setPriceChange(PriceChange priceChange, SettingUnitItem item, CurrencyUnit currency, int captionId) {
    Unit unit;

    if (priceChange != null) {
      unit = priceChange.getType() == PriceChangeType.fixed ? currency : UnitFactory.percent();

      final String value = FormatUtils.format(priceChange.getValue(), getContext());
      // The map, not the shown text, is what buildNewRate saves and what the editor starts from,
      // so it must be updated together with the display.
      priceChangeMap.put(item.getId(), priceChange);
      final String prefix;

      if (priceChange.getVector() == VectorChangeType.surcharge) {
        prefix = "+ ";
        // captionId is a format string whose argument is the word for surcharge or discount.
        item.setCaption(getString(captionId, getString(R.string.tv_surcharge)));
      } else {
        prefix = "- ";
        item.setCaption(getString(captionId, getString(R.string.tv_discount)));
      }

      item.setValue(prefix, value, unit);
    } else {
      item.setNull();
      // Null is stored rather than removing the key, so the entry is still written to instance
      // state.
      priceChangeMap.put(item.getId(), null);
      item.setCaption(getString(captionId, getString(R.string.tv_surcharge)));
    }
  }

  /**
   * Reads the shown values back into a fresh Rate by parsing each item's text with the context.
   * rateTypeIndex must already hold a valid ordinal, because RateType.values()[-1] throws.
   * Optional fields are included only when their item is VISIBLE, and every price change is taken
   * from priceChangeMap.
   */
  private Rate buildNewRate() {
    Rate result = new Rate();

    result.setRateType(RateType.values()[rateTypeIndex]);

    result.setMinCost(FormatUtils.parseDecimal(siMinCost.getValue(), getContext()));

    if (siKmInMinCost.getVisibility() == View.VISIBLE) {
      // The km value is parsed as a distance, unlike the other fields, which are parsed as
      // decimals or prices.
      result.setKmInMinCost(FormatUtils.parseDistance(siKmInMinCost.getValue(), getContext()));
    }

    if (siMinInMinCost.getVisibility() == View.VISIBLE) {
      result.setMinInMinCost(FormatUtils.parseDecimal(siMinInMinCost.getValue(), getContext()));
    }

    result.setPricePerKmInCity(FormatUtils.parsePrice(siPricePerKmInCity.getValue(), getContext()));
    result.setPricePerMinInCity(FormatUtils.parsePrice(siPricePerMinInCity.getValue(), getContext()));
    result.setPricePerKmOutCity(FormatUtils.parsePrice(siPricePerKmOutCity.getValue(), getContext()));
    result.setPricePerMinOutCity(FormatUtils.parsePrice(siPricePerMinOutCity.getValue(), getContext()));

    if (siDeliveryPricePerKm.getVisibility() == View.VISIBLE) {
      result.setDeliveryPricePerKm(FormatUtils.parsePrice(siDeliveryPricePerKm.getValue(), getContext()));
    }

    if (siDeliveryPricePerMin.getVisibility() == View.VISIBLE) {
      result.setDeliveryPricePerMin(FormatUtils.parsePrice(siDeliveryPricePerMin.getValue(), getContext()));
    }

    // Free waiting is parsed as a plain decimal number of minutes, while waiting price is parsed
    // as a price.
    result.setFreeWaitingTime(FormatUtils.parseDecimal(siFreeWaiting.getValue(), getContext()));
    result.setWaitingPrice(FormatUtils.parsePrice(siWaitingPrice.getValue(), getContext()));

    result.setPeakHourMorningPriceChange(priceChangeMap.get(siPeakHourMorningPriceChange.getId()));
    result.setPeakHourEveningPriceChange(priceChangeMap.get(siPeakHourEveningPriceChange.getId()));
    result.setNightPriceChange(priceChangeMap.get(siNightPriceChange.getId()));
    result.setWeekendPriceChange(priceChangeMap.get(siWeekendPriceChange.getId()));

    // Set to true in every case, whatever the hidden checkbox shows.
    result.setAssignToFuel(true);

    result.setBadWeatherPriceChange(priceChangeMap.get(siBadWeatherPriceChange.getId()));
    result.setCelebrationPriceChange(priceChangeMap.get(siCelebrationPriceChange.getId()));
    result.setUniversalCategoryPriceChange(priceChangeMap.get(siUniversalCategoryPriceChange.getId()));

    return result;
  }

  /**
   * The dialog reports back through onRateSelected with the chosen index.
   */
  private void onTvRateTypeClick() {
    RateTypeDialog.show(this, rateDescriptors);
  }

  /**
   * Each handler below opens InputValueActivity with the item's current text, its restrictions and
   * a unique request code. The cast must match the restrictions type that setRestrictions gave the
   * item: DecimalRestrictions for money, AllowedValuesRestrictions for spinner items.
   */
  private void onSiMinCostClick() {
    InputValueActivity.startInputDecimal(this,
      new InputValueParams()
        .setTitleResource(R.string.tv_rate_min_cost)
        .setInputHintResource(R.string.tv_rate_min_cost)
        .setNotesResource(R.string.tv_rate_min_cost_desc),
      siMinCost.getValue(),
      (DecimalRestrictions) siMinCost.getRestrictions(),
      siMinCost,
      SI_MIN_COST_REQUEST_CODE
    );
  }

  /**
   * Title, hint and notes depend on the user's distance unit, matching the caption set in
   * customizeFragment.
   */
  private void onSiKmInMinCostClick() {
    InputValueActivity.startSelectFromSpinner(this,
      new InputValueParams()
        .setTitleResource(DistanceUnitCaptionFactory.getKmInMinCostCaptionShort(unitsLocalStore.getDistanceUnit()))
        .setInputHintResource(DistanceUnitCaptionFactory.getKmInMinCostCaptionShort(unitsLocalStore.getDistanceUnit()))
        .setNotesResource(DistanceUnitCaptionFactory.getKmInMinCostCaptionDescription(unitsLocalStore.getDistanceUnit())),
      siKmInMinCost.getValue(),
      (AllowedValuesRestrictions) siKmInMinCost.getRestrictions(),
      siKmInMinCost,
      SI_KM_IN_MIN_COST_REQUEST_CODE
    );
  }

  /**
   * A spinner restricted to the minute values allowed by the preset.
   */
  private void onSiMinInMinCostClick() {
    InputValueActivity.startSelectFromSpinner(this,
      new InputValueParams()
        .setTitleResource(R.string.tv_rate_min_in_min_cost)
        .setInputHintResource(R.string.tv_rate_min_in_min_cost)
        .setNotesResource(R.string.tv_rate_min_in_min_cost_desc),
      siMinInMinCost.getValue(),
      (AllowedValuesRestrictions) siMinInMinCost.getRestrictions(),
      siMinInMinCost,
      SI_MIN_IN_MIN_COST_REQUEST_CODE
    );
  }

  /**
   * Title, hint and notes follow the user's distance unit, as for the other per-distance items.
   */
  private void onSiPricePerKmInCityClick() {
    InputValueActivity.startInputDecimal(this,
      new InputValueParams()
        .setTitleResource(DistanceUnitCaptionFactory.getPricePerKmInCityShort(unitsLocalStore.getDistanceUnit()))
        .setInputHintResource(DistanceUnitCaptionFactory.getPricePerKmInCityShort(unitsLocalStore.getDistanceUnit()))
        .setNotesResource(DistanceUnitCaptionFactory.getPricePerKmInCityDescription(unitsLocalStore.getDistanceUnit())),
      siPricePerKmInCity.getValue(),
      (DecimalRestrictions) siPricePerKmInCity.getRestrictions(),
      siPricePerKmInCity,
      SI_PRICE_PER_KM_IN_CITY_REQUEST_CODE
    );
  }

  private void onSiPricePerMinInCityClick() {
    InputValueActivity.startInputDecimal(this,
      new InputValueParams()
        .setTitleResource(R.string.tv_rate_price_per_min_in_city)
        .setInputHintResource(R.string.tv_rate_price_per_min_in_city)
        .setNotesResource(R.string.tv_rate_price_per_min_in_city_desc),
      siPricePerMinInCity.getValue(),
      (DecimalRestrictions) siPricePerMinInCity.getRestrictions(),
      siPricePerMinInCity,
      SI_PRICE_PER_MIN_IN_CITY_REQUEST_CODE
    );
  }

  private void onSiPricePerKmOutCityClick() {
    InputValueActivity.startInputDecimal(this,
      new InputValueParams()
        .setTitleResource(DistanceUnitCaptionFactory.getPricePerKmOutCityShort(unitsLocalStore.getDistanceUnit()))
        .setInputHintResource(DistanceUnitCaptionFactory.getPricePerKmOutCityShort(unitsLocalStore.getDistanceUnit()))
        .setNotesResource(DistanceUnitCaptionFactory.getPricePerKmOutCityDescription(unitsLocalStore.getDistanceUnit())),
      siPricePerKmOutCity.getValue(),
      (DecimalRestrictions) siPricePerKmOutCity.getRestrictions(),
      siPricePerKmOutCity,
      SI_PRICE_PER_KM_OUT_CITY_REQUEST_CODE
    );
  }

  private void onSiPricePerMinOutCityClick() {
    InputValueActivity.startInputDecimal(this,
      new InputValueParams()
        .setTitleResource(R.string.tv_rate_price_per_min_out_city)
        .setInputHintResource(R.string.tv_rate_price_per_min_out_city)
        .setNotesResource(R.string.tv_rate_price_per_min_out_city_desc),
      siPricePerMinOutCity.getValue(),
      (DecimalRestrictions) siPricePerMinOutCity.getRestrictions(),
      siPricePerMinOutCity,
      SI_PRICE_PER_MIN_OUT_CITY_REQUEST_CODE
    );
  }

  private void onSiDeliveryPricePerKmClick() {
    InputValueActivity.startInputDecimal(this,
      new InputValueParams()
        .setTitleResource(DistanceUnitCaptionFactory.getDeliveryPricePerKmShort(unitsLocalStore.getDistanceUnit()))
        .setInputHintResource(DistanceUnitCaptionFactory.getDeliveryPricePerKmShort(unitsLocalStore.getDistanceUnit()))
        .setNotesResource(DistanceUnitCaptionFactory.getDeliveryPricePerKmDescription(unitsLocalStore.getDistanceUnit())),
      siDeliveryPricePerKm.getValue(),
      (DecimalRestrictions) siDeliveryPricePerKm.getRestrictions(),
      siDeliveryPricePerKm,
      SI_DELIVERY_PRICE_PER_KM_REQUEST_CODE
    );
  }

  private void onSiDeliveryPricePerMinClick() {
    InputValueActivity.startInputDecimal(this,
      new InputValueParams()
        .setTitleResource(R.string.tv_rate_delivery_price_per_min)
        .setInputHintResource(R.string.tv_rate_delivery_price_per_min)
        .setNotesResource(R.string.tv_rate_delivery_price_per_min_desc),
      siDeliveryPricePerMin.getValue(),
      (DecimalRestrictions) siDeliveryPricePerMin.getRestrictions(),
      siDeliveryPricePerMin,
      SI_DELIVERY_PRICE_PER_MIN_REQUEST_CODE
    );
  }

  private void onSiWaitingPriceClick() {
    InputValueActivity.startInputDecimal(this,
      new InputValueParams()
        .setTitleResource(R.string.tv_rate_waiting_price)
        .setInputHintResource(R.string.tv_rate_waiting_price)
        .setNotesResource(R.string.tv_rate_waiting_price_desc),
      siWaitingPrice.getValue(),
      (DecimalRestrictions) siWaitingPrice.getRestrictions(),
      siWaitingPrice,
      SI_WAITING_PRICE_REQUEST_CODE
    );
  }

  /**
   * Offers only the free-waiting intervals from the preset, within the server's bounds when they
   * exist.
   */
  private void onSiFreeWaitingClick() {
    InputValueActivity.startSelectFromSpinner(this,
      new InputValueParams()
        .setTitleResource(R.string.tv_rate_free_waiting)
        .setInputHintResource(R.string.tv_rate_free_waiting)
        .setNotesResource(R.string.tv_rate_free_waiting_desc),
      siFreeWaiting.getValue(),
      (AllowedValuesRestrictions) siFreeWaiting.getRestrictions(),
      siFreeWaiting,
      SI_FREE_WAITING_REQUEST_CODE
    );
  }

  /**
   * Builds notes that contain a link and a sample amount of 1 in the national currency. Newlines
   * are turned into <br> so the notes carry HTML line breaks. No restrictions are passed for the
   * checkbox.
   */
  private void onSiAssignToFuelClick() {
    final String link = UiUtils.formatLink(getString(R.string.fuel_price_link_caption), Constants.FUEL_PRICES_LINK);
    final String notes = getString(R.string.tv_rate_assign_to_fuel_desc, FormatUtils.format(getContext(), "1", currency), link).replace("\n", "<br>");

    InputValueActivity.startCheckFromCheckbox(this,
      new InputValueParams()
        .setInputHintResource(R.string.tv_rate_assign_to_fuel)
        .setNotesString(notes),
      siAssignToFuel.isChecked(),
      null,
      siAssignToFuel,
      SI_ASSIGN_TO_FUEL_REQUEST_CODE
    );
  }

  /**
   * Price-change editors start from the stored PriceChange, which may be null, rather than from
   * the item text. The result comes back as a Parcelable through onActivityResult.
   */
  private void onSiPeakHourMorningPriceChangeClick() {
    InputValueActivity.startPriceChangeInput(this,
      new InputValueParams()
        .setTitleResource(R.string.activity_title_price_change)
        .setInputHintResource(R.string.tv_rate_peak_hour_morning_surcharge),
      priceChangeMap.get(siPeakHourMorningPriceChange.getId()),
      (DecimalRestrictions) siPeakHourMorningPriceChange.getRestrictions(),
      siPeakHourMorningPriceChange,
      SI_PEAK_HOUR_MORNING_PRICE_CHANGE_REQUEST_CODE
    );
  }

  private void onSiPeakHourEveningPriceChangeClick() {
    InputValueActivity.startPriceChangeInput(this,
      new InputValueParams()
        .setTitleResource(R.string.activity_title_price_change)
        .setInputHintResource(R.string.tv_rate_peak_hour_evening_surcharge),
      priceChangeMap.get(siPeakHourEveningPriceChange.getId()),
      (DecimalRestrictions) siPeakHourEveningPriceChange.getRestrictions(),
      siPeakHourEveningPriceChange,
      SI_PEAK_HOUR_EVENING_PRICE_CHANGE_REQUEST_CODE
    );
  }

  private void onSiNightPriceChangeClick() {
    InputValueActivity.startPriceChangeInput(this,
      new InputValueParams()
        .setTitleResource(R.string.activity_title_price_change)
        .setInputHintResource(R.string.tv_rate_night_surcharge),
      priceChangeMap.get(siNightPriceChange.getId()),
      (DecimalRestrictions) siNightPriceChange.getRestrictions(),
      siNightPriceChange,
      SI_NIGHT_PRICE_CHANGE_REQUEST_CODE
    );
  }

  private void onSiWeekendPriceChangeClick() {
    InputValueActivity.startPriceChangeInput(this,
      new InputValueParams()
        .setTitleResource(R.string.activity_title_price_change)
        .setInputHintResource(R.string.tv_rate_weekend_surcharge),
      priceChangeMap.get(siWeekendPriceChange.getId()),
      (DecimalRestrictions) siWeekendPriceChange.getRestrictions(),
      siWeekendPriceChange,
      SI_WEEKEND_PRICE_CHANGE_REQUEST_CODE
    );
  }

  private void onSiBadWeatherPriceChangeClick() {
    InputValueActivity.startPriceChangeInput(this,
      new InputValueParams()
        .setTitleResource(R.string.activity_title_price_change)
        .setInputHintResource(R.string.tv_rate_bad_weather_surcharge),
      priceChangeMap.get(siBadWeatherPriceChange.getId()),
      (DecimalRestrictions) siBadWeatherPriceChange.getRestrictions(),
      siBadWeatherPriceChange,
      SI_BAD_WEATHER_PRICE_CHANGE_REQUEST_CODE
    );
  }

  private void onSiCelebrationPriceChangeClick() {
    InputValueActivity.startPriceChangeInput(this,
      new InputValueParams()
        .setTitleResource(R.string.activity_title_price_change)
        .setInputHintResource(R.string.tv_rate_celebration_surcharge),
      priceChangeMap.get(siCelebrationPriceChange.getId()),
      (DecimalRestrictions) siCelebrationPriceChange.getRestrictions(),
      siCelebrationPriceChange,
      SI_CELEBRATION_PRICE_CHANGE_REQUEST_CODE
    );
  }

  private void onSiUniversalCategoryPriceChangeClick() {
    InputValueActivity.startPriceChangeInput(this,
      new InputValueParams()
        .setTitleResource(R.string.activity_title_price_change)
        .setInputHintResource(R.string.tv_rate_universal_category_surcharge),
      priceChangeMap.get(siUniversalCategoryPriceChange.getId()),
      (DecimalRestrictions) siUniversalCategoryPriceChange.getRestrictions(),
      siUniversalCategoryPriceChange,
      SI_UNIVERSAL_CATEGORY_PRICE_CHANGE_REQUEST_CODE
    );
  }

  /**
   * Only RESULT_OK updates an item; a cancelled input leaves the item and priceChangeMap
   * unchanged. Text results are set with the unit the item was built with, and price changes go
   * through setPriceChange so the map stays in sync. Final, so subclasses cannot take over these
   * request codes.
   */
  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == SI_MIN_COST_REQUEST_CODE) {
      if (resultCode == Activity.RESULT_OK) {
        // The editor returns the value as a String under RESULT, set with the same unit the item
        // used before.
        siMinCost.setValue(data.getStringExtra(RESULT), currency);
      }
    } else if (requestCode == SI_KM_IN_MIN_COST_REQUEST_CODE) {
      if (resultCode == Activity.RESULT_OK) {
        siKmInMinCost.setValue(data.getStringExtra(RESULT), unitsLocalStore.getDistanceUnit());
      }
    } else if (requestCode == SI_MIN_IN_MIN_COST_REQUEST_CODE) {
      if (resultCode == Activity.RESULT_OK) {
        siMinInMinCost.setValue(data.getStringExtra(RESULT), UnitFactory.min());
      }
    } else if (requestCode == SI_PRICE_PER_KM_IN_CITY_REQUEST_CODE) {
      if (resultCode == Activity.RESULT_OK) {
        siPricePerKmInCity.setValue(data.getStringExtra(RESULT), currency);
      }
    } else if (requestCode == SI_PRICE_PER_MIN_IN_CITY_REQUEST_CODE) {
      if (resultCode == Activity.RESULT_OK) {
        siPricePerMinInCity.setValue(data.getStringExtra(RESULT), currency);
      }
    } else if (requestCode == SI_PRICE_PER_KM_OUT_CITY_REQUEST_CODE) {
      if (resultCode == Activity.RESULT_OK) {
        siPricePerKmOutCity.setValue(data.getStringExtra(RESULT), currency);
      }
    } else if (requestCode == SI_PRICE_PER_MIN_OUT_CITY_REQUEST_CODE) {
      if (resultCode == Activity.RESULT_OK) {
        siPricePerMinOutCity.setValue(data.getStringExtra(RESULT), currency);
      }
    } else if (requestCode == SI_DELIVERY_PRICE_PER_KM_REQUEST_CODE) {
      if (resultCode == Activity.RESULT_OK) {
        siDeliveryPricePerKm.setValue(data.getStringExtra(RESULT), currency);
      }
    } else if (requestCode == SI_DELIVERY_PRICE_PER_MIN_REQUEST_CODE) {
      if (resultCode == Activity.RESULT_OK) {
        siDeliveryPricePerMin.setValue(data.getStringExtra(RESULT), currency);
      }
    } else if (requestCode == SI_WAITING_PRICE_REQUEST_CODE) {
      if (resultCode == Activity.RESULT_OK) {
        siWaitingPrice.setValue(data.getStringExtra(RESULT), currency);
      }
    } else if (requestCode == SI_FREE_WAITING_REQUEST_CODE) {
      if (resultCode == Activity.RESULT_OK) {
        siFreeWaiting.setValue(data.getStringExtra(RESULT), UnitFactory.min());
      }
    } else if (requestCode == SI_PEAK_HOUR_MORNING_PRICE_CHANGE_REQUEST_CODE) {
      if (resultCode == Activity.RESULT_OK) {
        // A null parcelable clears this price change through setPriceChange's null branch.
        setPriceChange(data.getParcelableExtra(RESULT), siPeakHourMorningPriceChange, currency, R.string.tv_rate_peak_hour_morning_surcharge);
      }
    } else if (requestCode == SI_PEAK_HOUR_EVENING_PRICE_CHANGE_REQUEST_CODE) {
      if (resultCode == Activity.RESULT_OK) {
        setPriceChange(data.getParcelableExtra(RESULT), siPeakHourEveningPriceChange, currency, R.string.tv_rate_peak_hour_evening_surcharge);
      }
    } else if (requestCode == SI_NIGHT_PRICE_CHANGE_REQUEST_CODE) {
      if (resultCode == Activity.RESULT_OK) {
        setPriceChange(data.getParcelableExtra(RESULT), siNightPriceChange, currency, R.string.tv_rate_night_surcharge);
      }
    } else if (requestCode == SI_WEEKEND_PRICE_CHANGE_REQUEST_CODE) {
      if (resultCode == Activity.RESULT_OK) {
        setPriceChange(data.getParcelableExtra(RESULT), siWeekendPriceChange, currency, R.string.tv_rate_weekend_surcharge);
      }
    } else if (requestCode == SI_ASSIGN_TO_FUEL_REQUEST_CODE) {
      if (resultCode == Activity.RESULT_OK) {
        // A missing extra counts as unchecked.
        siAssignToFuel.setChecked(data.getBooleanExtra(RESULT, false));
      }
    } else if (requestCode == SI_BAD_WEATHER_PRICE_CHANGE_REQUEST_CODE) {
      if (resultCode == Activity.RESULT_OK) {
        setPriceChange(data.getParcelableExtra(RESULT), siBadWeatherPriceChange, currency, R.string.tv_rate_bad_weather_surcharge);
      }
    } else if (requestCode == SI_CELEBRATION_PRICE_CHANGE_REQUEST_CODE) {
      if (resultCode == Activity.RESULT_OK) {
        setPriceChange(data.getParcelableExtra(RESULT), siCelebrationPriceChange, currency, R.string.tv_rate_celebration_surcharge);
      }
    } else if (requestCode == SI_UNIVERSAL_CATEGORY_PRICE_CHANGE_REQUEST_CODE) {
      if (resultCode == Activity.RESULT_OK) {
        setPriceChange(data.getParcelableExtra(RESULT), siUniversalCategoryPriceChange, currency, R.string.tv_rate_universal_category_surcharge);
      }
    } else {
      // Request codes not started by this class are passed on to the superclass.
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

}
