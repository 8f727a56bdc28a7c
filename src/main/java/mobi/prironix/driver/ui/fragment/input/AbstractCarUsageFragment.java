/*
 * Builds a car usage input screen with a fuel type spinner, an optional fuel station spinner and
 * three value fields (fuel consumption, maintenance cost, fuel price), each edited in a separate
 * input activity. showCurrentView requests usage parameters for the current car's category and
 * class, and the reply arrives as a CarUsageResponseEvent on the event bus that customizeFragment
 * registers on. onEvent then fills the spinners and fields from the response and from the values
 * the subclass already holds. The action button accepts the three fields only when all are filled
 * or all are empty, then hands a new CarFuel and CarUsage to the subclass's saveChanges.
 */
package mobi.prironix.driver.ui.fragment.input;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import mobi.prironix.common.event.AbstractRestResultEvent;
import mobi.prironix.common.model.restriction.DecimalRestrictions;
import mobi.prironix.common.model.restriction.IntegerRestrictions;
import mobi.prironix.common.model.ui.InputValueParams;
import mobi.prironix.common.rest.RestService;
import mobi.prironix.common.storage.UnitsLocalStore;
import mobi.prironix.common.ui.adapter.SimpleEnumItemSpinnerAdapter;
import mobi.prironix.common.ui.fragment.BaseDataLoaderFragment;
import mobi.prironix.common.ui.listener.SpinnerInteractionListener;
import mobi.prironix.common.utils.FormatUtils;
import mobi.prironix.common.utils.UiUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.model.local.impl.FuelStationSpinnerTextItem;
import mobi.prironix.driver.model.logic.FuelType;
import mobi.prironix.driver.model.rest.request.signup.Car;
import mobi.prironix.driver.model.rest.request.signup.CarFuel;
import mobi.prironix.driver.model.rest.request.signup.CarUsage;
import mobi.prironix.driver.model.rest.response.CarUsageResponse;
import mobi.prironix.driver.rest.ParamsRestService;
import mobi.prironix.driver.ui.activity.HelpActivity;
import mobi.prironix.driver.ui.activity.InputValueActivity;
import mobi.prironix.driver.ui.adapter.FuelStationSpinnerAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AbstractCarUsageFragment extends BaseDataLoaderFragment {

    private static final String CAR_FUEL = "ma";
    private static final String SUPER_STATE = "mb";
    /**
     * Each input activity is started with its own request code, and onActivityResult uses it to
     * choose which field receives the result, so the three codes must stay distinct.
     */
    private static final int FUEL_CONSUMPTION_REQUEST_CODE = 22;
    private static final int MAINTENANCE_COST_REQUEST_CODE = 26;
    private static final int FUEL_PRICE_REQUEST_CODE = 23;

    /**
     * Supplies the national currency whose name and abbreviation appear in the price header and
     * the maintenance cost note.
     */
    private final UnitsLocalStore unitsLocalStore = getLocalStore(UnitsLocalStore.class);
    /**
     * When the user picks another station, the price is replaced with that station's price, but
     * only if a price is already shown. An empty price field stays empty until it is tapped.
     */
    private final SpinnerInteractionListener spinnerFuelStationInteractionListener = new SpinnerInteractionListener() {
        @Override
        public void onItemUserSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
            if (!tvFuelPrice.getText().toString().isEmpty()) {
                setAutoPrice();
            }
        }
    };
    /**
     * Runs in this order so that the station list is filtered for the new fuel type before
     * setAutoPrice reads the selected station. The price then comes from a station valid for that
     * type, and the headers show the new units.
     */
    private final SpinnerInteractionListener spinnerFuelTypeInteractionListener = new SpinnerInteractionListener() {
        @Override
        public void onItemUserSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
            updateFuelConsumptionHeader();
            updateFuelStationSpinner();
            if (!tvFuelPrice.getText().toString().isEmpty()) {
                setAutoPrice();
            }
        }
    };

    /**
     * Stays null when the response has no fuel stations, and updateFuelStationSpinner does nothing
     * in that case.
     */
    private FuelStationSpinnerAdapter adapter;
    private TextView tvMainDesc;
    private Spinner spFuelType, spFuelStation;
    private TextView tvFuelConsumptionHeader, tvFuelPriceHeader;
    private TextView tvFuelConsumption, tvFuelConsumptionError, tvFuelPrice, tvFuelPriceError, tvMaintenanceCost, tvMaintenanceCostError;
    private TextView tvFuelStationHeader;
    /**
     * The fuel saved before this screen was loaded. After each refilter of the station list, its
     * station code is used to reselect the user's station.
     */
    private CarFuel carFuel;
    private Button btnAction, btnReset;
    private ViewGroup vgBottomControl;
    private ScrollView scrollView;


    /**
     * Subclasses that override this must call it, because it wires the value fields and buttons
     * and registers this fragment on the event bus so the response event reaches onEvent.
     */
    @CallSuper
    @Override
    protected void customizeFragment(boolean restoring, @NonNull Bundle savedInstanceState) {

        tvMaintenanceCost.setOnClickListener(v -> onTvMaintenanceCostClick());

        tvFuelConsumption.setOnClickListener(v -> onTvFuelConsumptionClick());

        tvFuelPrice.setOnClickListener(v -> onTvFuelPriceClick());

        btnAction.setOnClickListener((v) -> onBtnActionClicked());

        btnReset.setOnClickListener((v) -> reset());

        eventBus.register(this);
        UiUtils.bindErrorView(tvFuelConsumption, tvFuelConsumptionError);
        UiUtils.bindErrorView(tvMaintenanceCost, tvMaintenanceCostError);
        UiUtils.bindErrorView(tvFuelPrice, tvFuelPriceError);
        addFloatActionButtonBehaviour(vgBottomControl);

        setHelpLink();

        // The caption resource comes from the subclass, so one layout serves different actions.
        btnAction.setText(getButtonActionCaption());
    }

    /**
     * Clears only the three value fields. Spinner selections and any visible error labels are left
     * as they are.
     */
    private void reset() {
        tvFuelPrice.setText("");
        tvMaintenanceCost.setText("");
        tvFuelConsumption.setText("");
    }

    protected final void showCurrentView() {

        hideLoadingIfError();

        // A request is sent only when loading is still required, using the category and class of
        // the non-null current car.
        if (isRequireDataLoading()) {
            final Car car = getCurrentCar();
            startInitLoading(RestService.getService(ParamsRestService.class)
                            .carUsageParams(car.getCategory(), car.getCarClass()),
                    CarUsageResponseEvent.class);
        }
    }

    /**
     * Delivered on the main thread, so the handlers below can update views directly. On success,
     * the subclass's existing fuel and usage are read and applied before completeDataLoading is
     * called; otherwise the event goes to handleError.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public final void onEvent(final CarUsageResponseEvent event) {
        if (event.isSuccess()) {
            hideLoading();
            final CarFuel carFuel = getCarFuel();
            final CarUsage carUsage = getCarUsage();
            handleCarUsageResponseSuccess(event.getModel(), carFuel, carUsage);
            completeDataLoading();
        } else {
            handleError(event);
        }
    }

    /**
     * Order matters here: carFuel is stored before updateFuelStationSpinner reads it, and the fuel
     * type is selected before the header and station list are derived from it.
     */
    private void handleCarUsageResponseSuccess(@NonNull final CarUsageResponse response,
                                               @Nullable final CarFuel carFuel,
                                               @Nullable final CarUsage carUsage) {
        this.carFuel = carFuel;
        spFuelType.setAdapter(new SimpleEnumItemSpinnerAdapter(getContext(), response.getFuelTypes()));
        final FuelType carFuelType = (carFuel != null) ? carFuel.getType() : null;

        // Selects the saved fuel type if there is one, otherwise the default type from the
        // response.
        UiUtils.setSpinnerSelectedValue(spFuelType, response.getFuelTypes(), carFuelType, response.getDefaultFuelType());
        updateFuelConsumptionHeader();
        // Each spinner gets the same listener object for both touch and item selection; its
        // onItemUserSelected is what the fields above implement.
        spFuelType.setOnTouchListener(spinnerFuelTypeInteractionListener);
        spFuelType.setOnItemSelectedListener(spinnerFuelTypeInteractionListener);

        if (response.isFuelStationsPresent()) {
            // The default station code is kept in the spinner's tag. updateFuelStationSpinner
            // reads it back as a String and uses it when the car has no station of its own.
            spFuelStation.setTag(response.getDefaultFuelStation());
            adapter = new FuelStationSpinnerAdapter(getContext(), response.getFuelStations());
            spFuelStation.setAdapter(adapter);
            spFuelStation.setOnTouchListener(spinnerFuelStationInteractionListener);
            spFuelStation.setOnItemSelectedListener(spinnerFuelStationInteractionListener);
        } else {
            // Without stations, both the header and the spinner are hidden and the adapter stays
            // null. onTvFuelPriceClick and buildNewCarFuel check this visibility.
            tvFuelStationHeader.setVisibility(View.GONE);
            spFuelStation.setVisibility(View.GONE);
        }
        updateFuelStationSpinner();


        // The fields are filled only from an existing usage; with none, they are left unchanged.
        if (carUsage != null) {
            tvFuelConsumption.setText(FormatUtils.format(carUsage.getAvgFuelConsumption(), getContext()));
            tvMaintenanceCost.setText(FormatUtils.format(carUsage.getMaintenanceCost(), getContext()));
            tvFuelPrice.setText(FormatUtils.format(carUsage.getPrice(), getContext()));
        }
    }


    private void setHelpLink() {
        final String mainDesc = getString(R.string.tv_car_usage_desc);
        final String readMore = getString(R.string.tv_read_more);
        final ClickableSpan clickableSpanHelp = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                HelpActivity.showHelp(AbstractCarUsageFragment.this,
                        R.string.activity_title_4_car_usage,
                        R.raw.html_text_settings_car_usage,
                        tvMainDesc);
            }
        };
        // The "read more" line after the description opens the help screen
        final SpannableString spannable = new SpannableString(mainDesc + "\n" + readMore);
        // The span starts just past the newline and runs to the end, so only the read-more text is
        // clickable. For example, with a 10-character description it covers index 11 to the end.
        spannable.setSpan(clickableSpanHelp, mainDesc.length() + 1, spannable.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvMainDesc.setText(spannable);
        // Without this movement method, taps never reach the clickable span.
        tvMainDesc.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void updateFuelConsumptionHeader() {
        final FuelType carFuelType = (FuelType) spFuelType.getSelectedItem();
        // Only the electro type uses kW units; every other type, including no selection, uses
        // litres. Both price headers also include the national currency abbreviation.
        if (carFuelType == FuelType.electro) {
            tvFuelConsumptionHeader.setText(getString(R.string.tv_fuel_consumption_desc, getString(R.string.tv_fuel_consumption_kw)));
            tvFuelPriceHeader.setText(getString(R.string.tv_fuel_price, getString(R.string.per_kw, unitsLocalStore.getNationalCurrency().getAbbreviation(getContext()))));
        } else {
            tvFuelConsumptionHeader.setText(getString(R.string.tv_fuel_consumption_desc, getString(R.string.tv_fuel_consumption_litr)));
            tvFuelPriceHeader.setText(getString(R.string.tv_fuel_price, getString(R.string.per_litr, unitsLocalStore.getNationalCurrency().getAbbreviation(getContext()))));
        }
    }

    private void updateFuelStationSpinner() {
        final FuelType carFuelType = (FuelType) spFuelType.getSelectedItem();
        final String defaultFuelStationCode = (String) spFuelStation.getTag();
        if (adapter != null) {
            // updateListAdapter refilters the station list for the selected fuel type and returns
            // the new items. The car's saved station is then selected if present, otherwise the
            // default code from the tag.
            final List<FuelStationSpinnerTextItem> items = adapter.updateListAdapter(carFuelType);
            final String carFuelStationCode = (carFuel != null && carFuel.isStationPresent()) ? carFuel.getStation() : null;
            UiUtils.setSpinnerSelectedValue(spFuelStation, items, carFuelStationCode, defaultFuelStationCode);
        }
    }

    private void onTvFuelConsumptionClick() {
        final InputValueParams inputValueParams = new InputValueParams()
                .setTitleResource(R.string.tv_fuel_consumption)
                .setInputHintResource(R.string.tv_fuel_consumption)
                .setNotesResource(R.string.input_note_fuel_consumption);
        // Consumption is entered as a trimmed decimal with 2 places, limited to 0 through 200. The
        // result comes back through onActivityResult under FUEL_CONSUMPTION_REQUEST_CODE.
        InputValueActivity.startInputDecimal(
                this,
                inputValueParams,
                tvFuelConsumption.getText().toString(),
                new DecimalRestrictions()
                        .setTrim()
                        .setScale(2)
                        .setMin(new BigDecimal("0"))
                        .setMax(new BigDecimal("200")),
                tvFuelConsumption,
                FUEL_CONSUMPTION_REQUEST_CODE);
    }

    private void onTvFuelPriceClick() {
        // An empty price is first filled in from the selected fuel station, if any
        boolean isPriceSet = false;
        if (spFuelStation.getVisibility() == View.VISIBLE && tvFuelPrice.getText().toString().trim().isEmpty()) {
            isPriceSet = setAutoPrice();
        }
        // The input screen opens when the price is already set, the station spinner is hidden, or
        // no station is selected. When the price was just filled from a station, the input screen
        // does not open, so editing it takes a second tap.
        if (!isPriceSet) {
            startInputPriceActivity();
        }
    }

    /**
     * Returns true when the price was copied from the selected station. It returns false when
     * nothing is selected, for example when the filtered list is empty, and the field is then left
     * untouched.
     */
    private boolean setAutoPrice() {
        final FuelStationSpinnerTextItem fuelStationItem = (FuelStationSpinnerTextItem) spFuelStation.getSelectedItem();
        if (fuelStationItem != null) {
            tvFuelPrice.setText(FormatUtils.format(fuelStationItem.getPrice(), getContext()));
            return true;
        }
        return false;
    }

    private void startInputPriceActivity() {
        // Title and hint reuse the current price header, so they show the per-kW or per-litre unit
        // for the selected fuel type.
        final InputValueParams inputValueParams = new InputValueParams()
                .setTitleString(tvFuelPriceHeader.getText())
                .setInputHintString(tvFuelPriceHeader.getText())
                .setNotesResource(R.string.input_note_fuel_price);
        InputValueActivity.startInputDecimal(
                this,
                inputValueParams,
                tvFuelPrice.getText().toString(),
                new DecimalRestrictions()
                        .setTrim()
                        .setScale(2)
                        .setMin(new BigDecimal("0")),
                tvFuelPrice,
                FUEL_PRICE_REQUEST_CODE);
    }

    private void onTvMaintenanceCostClick() {
        final InputValueParams inputValueParams = new InputValueParams()
                .setTitleResource(R.string.tv_maintaince_cost)
                .setInputHintResource(R.string.tv_maintaince_cost)
                .setNotesString(getString(R.string.input_note_maintenance_cost, unitsLocalStore.getNationalCurrency().getFullName(getContext(),1)));
        // Maintenance cost is a whole number with a minimum of 0 and no maximum.
        InputValueActivity.startInputInteger(
                this,
                inputValueParams,
                tvMaintenanceCost.getText().toString(),
                new IntegerRestrictions().setMin(0),
                tvMaintenanceCost,
                MAINTENANCE_COST_REQUEST_CODE);
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A field changes only on RESULT_OK, so a cancelled input keeps its old value. Unknown
        // request codes are passed to the superclass.
        if (requestCode == FUEL_CONSUMPTION_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                tvFuelConsumption.setText(data.getStringExtra(RESULT));
            }
        } else if (requestCode == MAINTENANCE_COST_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                tvMaintenanceCost.setText(data.getStringExtra(RESULT));
            }
        } else if (requestCode == FUEL_PRICE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                tvFuelPrice.setText(data.getStringExtra(RESULT));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    // Usage fields are valid when they are either all filled in or all left empty
    private boolean isCarUsageValid() {
        final String fuelConsumption = tvFuelConsumption.getText().toString();
        final String maintenanceCost = tvMaintenanceCost.getText().toString();
        final String fuelPrice = tvFuelPrice.getText().toString();
        final boolean result =
                ((fuelConsumption.isEmpty() && maintenanceCost.isEmpty() && fuelPrice.isEmpty()) ||
                        (!fuelConsumption.isEmpty() && !maintenanceCost.isEmpty() && !fuelPrice.isEmpty()));

        // Errors are shown only for the empty fields. For example, with consumption "5.5", an
        // empty cost and price "1.2", the result is false and only the cost error appears. Error
        // labels are made visible here but never hidden.
        if (!result) {
            if (fuelConsumption.isEmpty()) {
                tvFuelConsumptionError.setText(R.string.validation_empty);
                tvFuelConsumptionError.setVisibility(View.VISIBLE);
            }
            if (maintenanceCost.isEmpty()) {
                tvMaintenanceCostError.setText(R.string.validation_empty);
                tvMaintenanceCostError.setVisibility(View.VISIBLE);
                // Posted so the scroll runs after the newly visible error label has been laid out,
                // which brings the cost error into view at the bottom.
                scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
            }
            if (fuelPrice.isEmpty()) {
                tvFuelPriceError.setText(R.string.validation_empty);
                tvFuelPriceError.setVisibility(View.VISIBLE);
            }
        }

        return result;
    }

    /**
     * Returns null when consumption or cost is empty, which after a passing validation means all
     * three fields are empty.
     */
    private CarUsage buildNewUsage() {
        final String fuelConsumption = tvFuelConsumption.getText().toString();
        final String maintenanceCost = tvMaintenanceCost.getText().toString();
        final String fuelPrice = tvFuelPrice.getText().toString();
        if (fuelConsumption.isEmpty() || maintenanceCost.isEmpty()) {
            return null;
        }
        final CarUsage carUsage = new CarUsage();
        // The price is stored at whatever scale it parses to, consumption is rounded half-up to 2
        // places, and cost is parsed as an integer.
        carUsage.setPrice(FormatUtils.parseDecimal(fuelPrice, getContext()));
        carUsage.setAvgFuelConsumption(FormatUtils.parseDecimal(fuelConsumption, getContext()).setScale(2, RoundingMode.HALF_UP));
        carUsage.setMaintenanceCost(FormatUtils.parseInt(maintenanceCost, getContext()));
        return carUsage;
    }

    /**
     * Always returns a fuel carrying the selected type. Station code and name are added only when
     * the station spinner is visible and an item is selected.
     */
    private CarFuel buildNewCarFuel() {
        final CarFuel result = new CarFuel();
        result.setType((FuelType) spFuelType.getSelectedItem());
        if (spFuelStation.getVisibility() == View.VISIBLE) {
            final FuelStationSpinnerTextItem fuelStation = (FuelStationSpinnerTextItem) spFuelStation.getSelectedItem();
            if (fuelStation != null) {
                result.setStation(fuelStation.getCode());
                result.setStationName(fuelStation.getName());
            }
        }
        return result;
    }

    private void onBtnActionClicked() {
        // Nothing is saved while the fields are partly filled. When all are empty, saveChanges
        // receives a null usage.
        if (isCarUsageValid()) {
            saveChanges(buildNewCarFuel(), buildNewUsage());
        }

    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_input_car_usage;
    }

    /**
     * customizeFragment and the listeners dereference these fields, so they must be assigned
     * before either runs.
     */
    @Override
    protected final void findViews(final View contentView) {
        scrollView = contentView.findViewById(R.id.scroll_view);
        tvMainDesc = contentView.findViewById(R.id.tv_main_desc);
        spFuelType = contentView.findViewById(R.id.sp_fuel_type);
        spFuelStation = contentView.findViewById(R.id.sp_fuel_station);
        tvFuelConsumptionHeader = contentView.findViewById(R.id.tv_fuel_consumption_header);
        tvFuelConsumption = contentView.findViewById(R.id.tv_fuel_consumption);
        tvFuelConsumptionError = contentView.findViewById(R.id.tv_fuel_consumption_error);
        tvMaintenanceCost = contentView.findViewById(R.id.tv_maintenance_cost);
        tvMaintenanceCostError = contentView.findViewById(R.id.tv_maintenance_cost_error);
        vgBottomControl = contentView.findViewById(R.id.vg_bottom_control);
        tvFuelPriceHeader = contentView.findViewById(R.id.tv_fuel_price_header);
        tvFuelPrice = contentView.findViewById(R.id.tv_fuel_price);
        tvFuelPriceError = contentView.findViewById(R.id.tv_fuel_price_error);
        tvFuelStationHeader = contentView.findViewById(R.id.tv_fuel_station_header);
        btnAction = contentView.findViewById(R.id.btn_action);
        btnReset = contentView.findViewById(R.id.btn_reset);
    }

    /**
     * The fuel saved earlier, or null to fall back on the response defaults.
     */
    @Nullable
    protected abstract CarFuel getCarFuel();

    /**
     * Existing usage values shown in the fields, or null to leave them empty.
     */
    @Nullable
    protected abstract CarUsage getCarUsage();

    /**
     * Its category and class select which usage parameters are requested.
     */
    @NonNull
    protected abstract Car getCurrentCar();

    /**
     * Receives a null usage when all three value fields were left empty.
     */
    protected abstract void saveChanges(@NonNull final CarFuel carFuel,
                                        @Nullable final CarUsage carUsage);

    @StringRes
    protected abstract int getButtonActionCaption();

    /**
     * Passed to startInitLoading as the event type for the request's result, which is the type
     * onEvent subscribes to.
     */
    public static final class CarUsageResponseEvent extends AbstractRestResultEvent<CarUsageResponse> {

    }
}
