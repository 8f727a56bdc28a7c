/*
 * Shows the screen before a metered order starts: the current rate, the starting fare to pay, an
 * optional universal-car flag and the chosen paid services, and lets the driver start the
 * taximeter. A TaximeterOptions object is the shared state: the universal checkbox and the
 * services dialog callback write to it, and each change recomputes startCurrentCost through
 * TaximeterFactory and redraws the fare. Launching, by button or by a countdown that runs only
 * between onResume and onPause, shows progress and posts an event carrying the options. Rate edits
 * go through a settings activity and come back through onActivityResult.
 */
package mobi.prironix.driver.ui.fragment.work.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

import mobi.prironix.common.model.logic.Category;
import mobi.prironix.common.model.logic.CurrencyUnit;
import mobi.prironix.common.model.order.CurrentCost;
import mobi.prironix.common.model.order.ServiceItem;
import mobi.prironix.common.storage.UnitsLocalStore;
import mobi.prironix.common.ui.dialog.QuickHelpInfoDialog;
import mobi.prironix.common.ui.fragment.BaseDataLoaderFragment;
import mobi.prironix.common.ui.listener.HelpClickListener;
import mobi.prironix.common.ui.view.UnitView;
import mobi.prironix.common.utils.FormatUtils;
import mobi.prironix.common.utils.SnackbarUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.PrironixApplication;
import mobi.prironix.driver.component.taximeter.impl.TaximeterFactory;
import mobi.prironix.driver.event.taximeter.ToCreateCalculatedTaxometerEvent;
import mobi.prironix.driver.model.Constants;
import mobi.prironix.driver.model.local.order.TaximeterOptions;
import mobi.prironix.driver.model.rest.common.Rate;
import mobi.prironix.driver.storage.CarLocalStore;
import mobi.prironix.driver.storage.QuickHelpLocalStore;
import mobi.prironix.driver.storage.RateLocalStore;
import mobi.prironix.driver.storage.ServicesLocalStore;
import mobi.prironix.driver.ui.activity.SettingsChangeActivity;
import mobi.prironix.driver.ui.activity.ShowDataActivity;
import mobi.prironix.driver.ui.dialog.ConfigureOrderServicesDialog;
import mobi.prironix.driver.ui.fragment.work.MainActivityFragment;
import mobi.prironix.driver.utils.AppUtils;
import mobi.prironix.driver.utils.DistanceUnitCaptionFactory;
import mobi.prironix.driver.utils.TapTargetPromptUtils;

public class TaximeterLaunchFragment extends BaseDataLoaderFragment
        implements MainActivityFragment, HelpClickListener,
        ConfigureOrderServicesDialog.ConfigureOrderServicesDialogListener,
        QuickHelpInfoDialog.QuickHelpInfoDialogClickListener {
    /**
     * Identifies the rate-change result in onActivityResult; results with any other request code
     * are passed to the superclass.
     */
    private static final int CHANGE_RATE_REQUEST_CODE = 2345;

    /**
     * Bundle key for the options, written in onSaveInstanceState and read back in
     * customizeFragment.
     */
    private static final String OPTIONS = "a";
    /**
     * Tag of the auto-launch help dialog (simple class name plus "1"), compared in
     * onQuickHelpDialogOkButtonClicked so the "don't show again" choice is stored only for this
     * dialog.
     */
    private static final String TAXOMETER_AUTO_LAUNCH_DIALOG_ID = TaximeterLaunchFragment.class.getSimpleName() + "1";

    private TextView tvOrderType;
    private UnitView uvToPayCost;
    private TextView tvDuration;
    private UnitView uvDistance;
    private CheckBox cbUniversal;
    private TextView tvRateType;
    private TextView tvKmHeader;
    private TextView tvKmValue;
    private TextView tvMinHeader;
    private TextView tvMinValue;
    private TextView tvServicesHeader;
    private TextView tvServices;
    private Button btnAddServices;
    private Button btnLaunchTaximeter;

    private final UnitsLocalStore unitsLocalStore = getLocalStore(UnitsLocalStore.class);
    private final QuickHelpLocalStore quickHelpLocalStore = getLocalStore(QuickHelpLocalStore.class);

    /**
     * Null until customizeFragment runs, which either restores it or creates defaults, so later
     * handlers can use it without a null check.
     */
    private TaximeterOptions options;

    /**
     * Cached result of TaximeterFactory.getStartCurrentCost for the current options; recomputed
     * whenever the universal flag or the services change, and handed to the cost-details screen
     * when the fare is tapped.
     */
    private CurrentCost startCurrentCost;

    /**
     * One timer for the fragment's lifetime; started in onResume and cancelled in onPause, so each
     * resume begins a fresh full interval.
     */
    private TaximeterAutoLaunchTimer taximeterAutoLaunchTimer = new TaximeterAutoLaunchTimer();

    public static TaximeterLaunchFragment newInstance() {
        return new TaximeterLaunchFragment();
    }

    @Override
    protected void findViews(View parent) {
        tvOrderType = (TextView) parent.findViewById(R.id.tv_order_type);
        uvToPayCost = (UnitView) parent.findViewById(R.id.uv_to_pay_cost);
        tvDuration = (TextView) parent.findViewById(R.id.tv_duration);
        uvDistance = (UnitView) parent.findViewById(R.id.uv_distance);
        cbUniversal = (CheckBox) parent.findViewById(R.id.cb_universal);
        tvRateType = (TextView) parent.findViewById(R.id.tv_rate_type);
        tvKmHeader = (TextView) parent.findViewById(R.id.tv_km_header);
        tvKmValue = (TextView) parent.findViewById(R.id.tv_km_value);
        tvMinHeader = (TextView) parent.findViewById(R.id.tv_min_header);
        tvMinValue = (TextView) parent.findViewById(R.id.tv_min_value);
        tvServicesHeader = (TextView) parent.findViewById(R.id.tv_services_header);
        tvServices = (TextView) parent.findViewById(R.id.tv_services);
        btnAddServices = (Button) parent.findViewById(R.id.btn_add_services);
        btnLaunchTaximeter = (Button) parent.findViewById(R.id.btn_launch_taximeter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_work_launch_taximeter;
    }

    /**
     * Wires the views, restores or creates the options, then draws the rate, the universal
     * checkbox and the services. Several views share one rate listener, so tapping the rate type
     * or any km or minute text opens rate settings.
     */
    @Override
    protected void customizeFragment(boolean restored, @NonNull Bundle savedInstanceState) {
        PrironixApplication application = (PrironixApplication) getApplication();

        AppUtils.setOswaldTypeface(uvToPayCost, application, Typeface.NORMAL);
        AppUtils.setOswaldTypeface(tvDuration, application, Typeface.BOLD);
        AppUtils.setOswaldTypeface(uvDistance, application, Typeface.BOLD);

        cbUniversal.setOnClickListener(v -> onUniversalClicked());
        btnLaunchTaximeter.setOnClickListener(v -> onBtnLaunchTaximeterClicked());
        uvToPayCost.setOnClickListener(v -> onToPayCostClicked());
        btnAddServices.setOnClickListener(v -> onAddServiceClicked());
        tvServices.setOnClickListener(v -> onChangeServiceClicked());
        tvServicesHeader.setOnClickListener(v -> onChangeServiceClicked());

        final View.OnClickListener onChangeRateClickListener = this::onChangeRateClicked;
        tvRateType.setOnClickListener(onChangeRateClickListener);
        tvKmHeader.setOnClickListener(onChangeRateClickListener);
        tvKmValue.setOnClickListener(onChangeRateClickListener);
        tvMinHeader.setOnClickListener(onChangeRateClickListener);
        tvMinValue.setOnClickListener(onChangeRateClickListener);

        // No trip has run yet, so duration shows its empty placeholder and distance shows zero at
        // three decimal places in the driver's distance unit.
        tvDuration.setText(R.string.empty_duration_hh_mm_ss);
        uvDistance.setValue(new BigDecimal("0.000"), unitsLocalStore.getDistanceUnit());

        // Options are read from the saved state only on a restore; a missing entry falls back to
        // default options below.
        if (restored) {
            options = savedInstanceState.getParcelable(OPTIONS);
        }

        if (options == null) {
            options = new TaximeterOptions();
        }

        startCurrentCost = TaximeterFactory.getStartCurrentCost(options);
        setupRateDesc(getLocalStore(RateLocalStore.class).getRate());
        // The universal checkbox is offered only for a car in the universal category; when it is
        // GONE, the help tour also skips it because it is added with addIfVisible.
        if (getLocalStore(CarLocalStore.class).getCar().getCategory() == Category.universal) {
            cbUniversal.setVisibility(View.VISIBLE);
        } else {
            cbUniversal.setVisibility(View.GONE);
        }
        // Apart from the services, this call also computes and shows the starting fare, which is
        // not set anywhere else during setup.
        updateServicesView();

        tvOrderType.setText(R.string.tv_order_type_by_taximeter);
        tvOrderType.setBackground(getResources().getDrawable(R.drawable.background_order_header_taximeter));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs once the activity exists, so the dialog can attach to this fragment; it appears
        // until the driver confirms it with "don't show again" ticked.
        if (quickHelpLocalStore.shouldTaximeterAutoLaunchInfoDialogBeShown()) {
            QuickHelpInfoDialog.show(
                    this,
                    TAXOMETER_AUTO_LAUNCH_DIALOG_ID,
                    getString(R.string.taximeter_auto_launch_info_dialog),
                    true);
        }
    }

    @Override
    public void onQuickHelpDialogOkButtonClicked(@NonNull String dialogTag, boolean dontShowAgain) {
        // Both conditions are needed: a different tag belongs to another dialog, and an unticked
        // box means the dialog should keep appearing.
        if (TAXOMETER_AUTO_LAUNCH_DIALOG_ID.equals(dialogTag) && dontShowAgain) {
            quickHelpLocalStore.dontTaximeterAutoLaunchInfoDialogShowAgain();
        }
    }

    private void onChangeRateClicked(View view) {
        SettingsChangeActivity.changeRates(this, view, CHANGE_RATE_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESULT_OK the rate is re-read from RateLocalStore and redrawn; a cancelled change
        // leaves the current description as it is.
        if (requestCode == CHANGE_RATE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                setupRateDesc(getLocalStore(RateLocalStore.class).getRate());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void onUniversalClicked() {
        // Reads the checkbox after the click has toggled it, so the stored flag matches what the
        // driver sees; only the fare is refreshed, the services view is untouched.
        options.setUniversal(cbUniversal.isChecked());
        startCurrentCost = TaximeterFactory.getStartCurrentCost(options);
        uvToPayCost.setValue(
                startCurrentCost.getToPayRoundingCost(),
                unitsLocalStore.getNationalCurrency());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same OPTIONS key that customizeFragment reads on a restore, so
        // selected services and the universal flag survive recreation.
        outState.putParcelable(OPTIONS, options);
    }

    /**
     * Chooses between two layouts: with no services the list and header are hidden and the add
     * button appears only when ServicesLocalStore reports payment services; with services the list
     * and header show and the add button hides, so edits go through tapping the list or its
     * header.
     */
    private void updateServicesView() {
        CurrencyUnit unit = unitsLocalStore.getNationalCurrency();

        if (options.getServices().isEmpty()) {
            tvServices.setVisibility(View.GONE);
            tvServicesHeader.setVisibility(View.GONE);
            if (getLocalStore(ServicesLocalStore.class).hasPaymentServices()) {
                btnAddServices.setVisibility(View.VISIBLE);
            } else {
                btnAddServices.setVisibility(View.GONE);
            }
        } else {
            displaySelectedServices();
            tvServices.setVisibility(View.VISIBLE);
            tvServicesHeader.setVisibility(View.VISIBLE);
            btnAddServices.setVisibility(View.GONE);
        }

        // Recomputed here so that every services change, and the initial setup, ends with a
        // matching fare on screen.
        startCurrentCost = TaximeterFactory.getStartCurrentCost(options);
        uvToPayCost.setValue(startCurrentCost.getToPayRoundingCost(), unit);
    }

    private void onToPayCostClicked() {
        // Passes the cached cost, so the details match the fare currently displayed.
        ShowDataActivity.showTotalCostDetails(this, uvToPayCost, startCurrentCost);
    }

    private void displaySelectedServices() {
        CurrencyUnit unit = unitsLocalStore.getNationalCurrency();
        // Joins entries with ";\n", each being the service caption followed by its price change in
        // parentheses; two services give "caption1 (change1);\ncaption2 (change2)" on two lines.
        StringBuilder sb = new StringBuilder();
        for (ServiceItem item : options.getServices()) {
            if (sb.length() > 0) {
                sb.append(";\n");
            }
            sb.append(getString(item.getCode().getCaption()))
                    .append(" (")
                    .append(AppUtils.getPriceChange(
                            getContext(),
                            item.getPriceChange(),
                            unit, true))
                    .append(")");
        }
        tvServices.setText(sb.toString());
    }

    /**
     * Picks rows by rate type: distance shows only the km row, time shows only the minute row,
     * dynamic shows both. A missing included amount is shown as zero; a type the switch does not
     * match leaves all views unchanged.
     */
    private void setupRateDesc(Rate rate) {
        switch (rate.getRateType()) {
            case distance:
                tvRateType.setText(R.string.item_rate_type_km);
                tvKmHeader.setVisibility(View.VISIBLE);
                tvKmValue.setVisibility(View.VISIBLE);
                // The km template depends on the configured distance unit, while the minute row
                // always uses a fixed string resource.
                tvKmValue.setText(format(
                        DistanceUnitCaptionFactory.getShortRateDescriptionTemplate(
                                unitsLocalStore.getDistanceUnit()),
                        rate.getMinCost(),
                        rate.isKmInMinCostPresent() ? rate.getKmInMinCost() : BigDecimal.ZERO,
                        rate.getPricePerKmInCity(),
                        rate.getPricePerKmOutCity()));
                tvMinHeader.setVisibility(View.GONE);
                tvMinValue.setVisibility(View.GONE);
                break;
            case dynamic:
                tvRateType.setText(R.string.item_rate_type_dyna);
                tvKmHeader.setVisibility(View.VISIBLE);
                tvKmValue.setVisibility(View.VISIBLE);
                tvKmValue.setText(format(
                        DistanceUnitCaptionFactory.getShortRateDescriptionTemplate(
                                unitsLocalStore.getDistanceUnit()),
                        rate.getMinCost(),
                        rate.isKmInMinCostPresent() ? rate.getKmInMinCost() : BigDecimal.ZERO,
                        rate.getPricePerKmInCity(),
                        rate.getPricePerKmOutCity()));
                tvMinHeader.setVisibility(View.VISIBLE);
                tvMinValue.setVisibility(View.VISIBLE);
                tvMinValue.setText(format(R.string.tv_rate_min_desc_short, rate.getMinCost(),
                        rate.isMinInMinCostPresent() ? rate.getMinInMinCost() : BigDecimal.ZERO,
                        rate.getPricePerMinInCity(),
                        rate.getPricePerMinOutCity()));
                break;
            case time:
                tvRateType.setText(R.string.item_rate_type_time);
                tvKmHeader.setVisibility(View.GONE);
                tvKmValue.setVisibility(View.GONE);
                tvMinHeader.setVisibility(View.VISIBLE);
                tvMinValue.setVisibility(View.VISIBLE);
                tvMinValue.setText(format(R.string.tv_rate_min_desc_short,
                        rate.getMinCost(),
                        rate.isMinInMinCostPresent() ? rate.getMinInMinCost() : BigDecimal.ZERO,
                        rate.getPricePerMinInCity(),
                        rate.getPricePerMinOutCity()));
                break;
        }
    }

    /**
     * Fills four placeholders in this order: minimum cost, amount included in it, in-city price,
     * out-of-city price. Trailing zeros are stripped before locale formatting, so 12.50 is shown
     * as 12.5.
     */
    private String format(int res, BigDecimal minCost, BigDecimal includedInMinCost, BigDecimal priceInCity, BigDecimal priceOutCity) {
        Locale locale = getLocale();
        return getString(res,
                FormatUtils.format(minCost.stripTrailingZeros(), locale),
                FormatUtils.format(includedInMinCost.stripTrailingZeros(), locale),
                FormatUtils.format(priceInCity.stripTrailingZeros(), locale),
                FormatUtils.format(priceOutCity.stripTrailingZeros(), locale));
    }

    /**
     * Opens the same dialog as tapping the services list; the selection comes back through
     * onOrderServicesConfigured.
     */
    public void onAddServiceClicked() {
        ConfigureOrderServicesDialog.show(this, options.getServices());
    }

    private void onChangeServiceClicked() {
        ConfigureOrderServicesDialog.show(this, options.getServices());
    }

    @Override
    public void onOrderServicesConfigured(@NonNull List<ServiceItem> serviceItems) {
        // The new list replaces the old one entirely; updateServicesView then redraws the list and
        // recomputes the fare.
        options.setServices(serviceItems);
        updateServicesView();
    }

    private void onBtnLaunchTaximeterClicked() {
        // The fragment does not build the taximeter itself; it shows progress and posts an event
        // with the current options for whatever handles it on the event bus.
        startActionLoading(getString(R.string.progress_taximeter_launch));
        eventBus.post(new ToCreateCalculatedTaxometerEvent(options));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counting starts each time the screen becomes visible, so an untouched screen launches
        // the taximeter after the interval.
        taximeterAutoLaunchTimer.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling here keeps the countdown from firing while the screen is paused.
        taximeterAutoLaunchTimer.cancel();
    }

    @Override
    public void onHelpClicked() {
        // The tour needs the loaded views, so it is refused with a snackbar while loading has
        // failed or progress is shown.
        boolean helpAvailable = !isDataLoadingError() && !isProgress();
        if (!helpAvailable) {
            SnackbarUtils.showShortSnackbar(getContainer(), R.string.help_not_available);
            return;
        }

        Activity activity = getMainActivity();

        // Prompts run from fare, to universal flag, to rate, to whichever of the add button or
        // services list is visible, to the launch button. addIfVisible takes a supplier, so a
        // prompt is built only for a visible view.
        createTapTargetSequence()
                .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, uvToPayCost,
                        R.string.help_order_active_to_pay_cost_title,
                        R.string.help_order_active_to_pay_cost_description))
                .addIfVisible(cbUniversal, () -> TapTargetPromptUtils.rectViewPrompt(activity, cbUniversal,
                        R.string.help_taximeter_universal_title,
                        R.string.help_taximeter_universal_description))
                .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, tvRateType,
                        R.string.help_taximeter_rate_change_title,
                        R.string.help_taximeter_rate_change_description))
                .addIfVisible(btnAddServices, () -> TapTargetPromptUtils.rectViewPrompt(activity, btnAddServices,
                        R.string.help_taximeter_add_service_title,
                        R.string.help_taximeter_add_service_description))
                .addIfVisible(tvServices, () -> TapTargetPromptUtils.rectViewPrompt(activity, tvServices,
                        R.string.help_taximeter_edit_service_title,
                        R.string.help_taximeter_edit_service_description))
                .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, btnLaunchTaximeter,
                        R.string.help_taximeter_launch_title,
                        R.string.help_taximeter_launch_description))
                .show();
    }

    // Launches the taximeter automatically once the interval has elapsed.
    private class TaximeterAutoLaunchTimer extends CountDownTimer {

        private TaximeterAutoLaunchTimer() {
            // Countdown length and tick interval are the same constant, so ticks carry nothing
            // useful and only onFinish matters.
            super(Constants.TAXOMETER_AUTO_LAUNCH_INTERVAL, Constants.TAXOMETER_AUTO_LAUNCH_INTERVAL);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Intentionally do nothing.
        }

        @Override
        public void onFinish() {
            // Launches only when isFragmentStateValid returns true, then follows the same path as
            // pressing the launch button.
            if (isFragmentStateValid()) {
                onBtnLaunchTaximeterClicked();
            }
        }
    }
}
