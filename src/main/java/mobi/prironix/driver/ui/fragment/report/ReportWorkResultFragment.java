/*
 * Shows the end-of-session work result report: profit, order count, work time, distance, cost,
 * commission, price per km, maintenance, fuel and taxes. onActivityCreated shows progress and
 * posts BuildResultReportEvent. That event is handled on a background thread, where the report
 * builder reads the order history repository using the session end time from workLocalStore. The
 * report, or any throwable raised while building it, is posted as a DisplayResultReportEvent,
 * which fills the views on the main thread. Tapping a figure opens order details, car-usage
 * settings, tax settings or an anchored help page. Returning from either settings screen with
 * RESULT_OK rebuilds the report through the same event path.
 */
package mobi.prironix.driver.ui.fragment.report;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import java.math.BigDecimal;

import mobi.prironix.common.event.AbstractModelEvent;
import mobi.prironix.common.model.logic.CurrencyUnit;
import mobi.prironix.common.storage.UnitsLocalStore;
import mobi.prironix.common.ui.listener.HelpClickListener;
import mobi.prironix.common.ui.view.UnitView;
import mobi.prironix.common.utils.DimensionUtils;
import mobi.prironix.driver.ComponentFactory;
import mobi.prironix.driver.R;
import mobi.prironix.driver.PrironixApplication;
import mobi.prironix.driver.model.local.order.ResultReport;
import mobi.prironix.driver.repository.RepositoryFactory;
import mobi.prironix.driver.ui.activity.HelpActivity;
import mobi.prironix.driver.ui.activity.SettingsChangeActivity;
import mobi.prironix.driver.ui.activity.ShowDataActivity;
import mobi.prironix.driver.ui.base.BaseToolbarActivity;
import mobi.prironix.driver.ui.fragment.work.AbstractWorkStartFragment;
import mobi.prironix.driver.ui.fragment.work.MainActivityFragment;
import mobi.prironix.driver.utils.AppUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReportWorkResultFragment extends AbstractWorkStartFragment implements MainActivityFragment, HelpClickListener,
        View.OnClickListener {

    /**
     * Argument key for whether the start button is shown; customizeFragment reads it with false as
     * the default.
     */
    private static final String SHOW_CONTINUE_BUTTON = "a";

    private ScrollView svContainer;

    private UnitView uvProfit;

    private TextView tvOrderCount;

    private TextView tvOrderCountCaption;

    private TextView tvWorkTime;

    private TextView tvWorkTimeCaption;

    private UnitView uvTotalDistance;

    private TextView uvTotalDistanceCaption;

    private UnitView uvTotalCost;

    private TextView uvTotalCostCaption;

    private UnitView uvTotalComission;

    private TextView uvTotalComissionCaption;

    private UnitView uvPricePerKm;

    private TextView uvPricePerKmCaption;

    private UnitView uvMaintenanceCost;

    private TextView uvMaintenanceCostCaption;

    private UnitView uvFuelExpenses;

    private TextView uvFuelExpensesCaption;

    private UnitView uvTaxes;

    private TextView uvTaxesCaption;

    private TextView uvProfitCaption;

    /**
     * Request codes for the two settings screens. onActivityResult treats both the same way, by
     * rebuilding the report.
     */
    private static final int UPDATE_CAR_USAGE_SETTINGS = 876;
    private static final int UPDATE_TAXES_SETTINGS = 877;

    public ReportWorkResultFragment() {}

    /**
     * The flag goes into the arguments Bundle, so it is still there when the framework recreates
     * the fragment.
     */
    public static ReportWorkResultFragment newInstance(final boolean showContinueButton) {
        final ReportWorkResultFragment fragment = new ReportWorkResultFragment();

        final Bundle args = new Bundle();
        args.putBoolean(SHOW_CONTINUE_BUTTON, showContinueButton);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_report_work_results;
    }

    @Override
    protected void findViews(final View view) {
        super.findViews(view);

        svContainer = view.findViewById(R.id.sv_container);
        uvProfitCaption = view.findViewById(R.id.uv_profit_caption);
        uvProfit = view.findViewById(R.id.uv_profit);
        tvOrderCount = view.findViewById(R.id.tv_order_count);
        tvOrderCountCaption = view.findViewById(R.id.tv_order_count_caption);
        tvWorkTime = view.findViewById(R.id.tv_work_time);
        tvWorkTimeCaption = view.findViewById(R.id.tv_work_time_caption);
        uvTotalDistance = view.findViewById(R.id.uv_total_distance);
        uvTotalDistanceCaption = view.findViewById(R.id.uv_total_distance_caption);
        uvTotalCost = view.findViewById(R.id.uv_total_cost);
        uvTotalCostCaption = view.findViewById(R.id.uv_total_cost_caption);
        uvTotalComission = view.findViewById(R.id.uv_total_commission);
        uvTotalComissionCaption = view.findViewById(R.id.uv_total_commission_caption);
        uvPricePerKm = view.findViewById(R.id.uv_price_per_km);
        uvPricePerKmCaption = view.findViewById(R.id.uv_price_per_km_caption);
        uvMaintenanceCost = view.findViewById(R.id.uv_maintenance_cost);
        uvMaintenanceCostCaption = view.findViewById(R.id.uv_maintenance_cost_caption);
        uvFuelExpenses = view.findViewById(R.id.uv_fuel_expenses);
        uvFuelExpensesCaption = view.findViewById(R.id.uv_fuel_expenses_caption);
        uvTaxes = view.findViewById(R.id.uv_taxes);
        uvTaxesCaption = view.findViewById(R.id.uv_taxes_caption);
    }

    @Override
    protected void customizeFragment(final boolean restored, @NonNull final Bundle savedInstanceState) {
        super.customizeFragment(restored, savedInstanceState);

        // Every value view and its caption share this fragment as listener; onClick tells them
        // apart by view id.
        uvProfitCaption.setOnClickListener(this);
        uvProfit.setOnClickListener(this);
        tvOrderCount.setOnClickListener(this);
        tvOrderCountCaption.setOnClickListener(this);
        tvWorkTime.setOnClickListener(this);
        tvWorkTimeCaption.setOnClickListener(this);
        uvTotalDistance.setOnClickListener(this);
        uvTotalDistanceCaption.setOnClickListener(this);
        uvTotalCost.setOnClickListener(this);
        uvTotalCostCaption.setOnClickListener(this);
        uvTotalComission.setOnClickListener(this);
        uvTotalComissionCaption.setOnClickListener(this);
        uvPricePerKm.setOnClickListener(this);
        uvPricePerKmCaption.setOnClickListener(this);
        uvMaintenanceCost.setOnClickListener(this);
        uvMaintenanceCostCaption.setOnClickListener(this);
        uvFuelExpenses.setOnClickListener(this);
        uvFuelExpensesCaption.setOnClickListener(this);
        uvTaxes.setOnClickListener(this);
        uvTaxesCaption.setOnClickListener(this);

        // Each cast assumes the application object is a PrironixApplication.
        AppUtils.setOswaldTypeface(uvProfit, (PrironixApplication) getApplication(), Typeface.NORMAL);
        AppUtils.setOswaldTypeface(tvOrderCount, (PrironixApplication) getApplication(), Typeface.NORMAL);
        AppUtils.setOswaldTypeface(tvWorkTime, (PrironixApplication) getApplication(), Typeface.NORMAL);
        AppUtils.setOswaldTypeface(uvTotalDistance, (PrironixApplication) getApplication(), Typeface.NORMAL);
        AppUtils.setOswaldTypeface(uvTotalCost, (PrironixApplication) getApplication(), Typeface.NORMAL);
        AppUtils.setOswaldTypeface(uvTotalComission, (PrironixApplication) getApplication(), Typeface.NORMAL);
        AppUtils.setOswaldTypeface(uvPricePerKm, (PrironixApplication) getApplication(), Typeface.NORMAL);
        AppUtils.setOswaldTypeface(uvMaintenanceCost, (PrironixApplication) getApplication(), Typeface.NORMAL);
        AppUtils.setOswaldTypeface(uvFuelExpenses, (PrironixApplication) getApplication(), Typeface.NORMAL);
        AppUtils.setOswaldTypeface(uvTaxes, (PrironixApplication) getApplication(), Typeface.NORMAL);

        // getArguments() is set only by newInstance, so a fragment made with the bare constructor
        // has no Bundle here.
        if (getArguments().getBoolean(SHOW_CONTINUE_BUTTON, false)) {
            btnWorkStart.setVisibility(View.VISIBLE);

            ((CoordinatorLayout.LayoutParams) svContainer.getLayoutParams()).setMargins(0, 0, 0,
                    DimensionUtils.dpToPx(getContext(), 66));
            // The 66 dp bottom margin is applied only while the button is visible, and is reset to
            // 0 otherwise. requestLayout makes the changed margin take effect.
            svContainer.requestLayout();
        } else {
            btnWorkStart.setVisibility(View.GONE);

            ((CoordinatorLayout.LayoutParams) svContainer.getLayoutParams()).setMargins(0, 0, 0, 0);
            svContainer.requestLayout();
        }
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The report is built off the main thread through the event bus; the progress shown here
        // is cleared only in the success branch of the display handler.
        startInitLoading(getString(R.string.progress_start_build_result_report));
        eventBus.post(new BuildResultReportEvent());
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(@NonNull final BuildResultReportEvent event) {
        try {
            // The repository returns the session's total work orders, selected by the session end
            // time as an ISO 8601 string, and the builder turns them into the report.
            final ResultReport report = ComponentFactory.createResultReportBuilder()
                    .buildResultReport(RepositoryFactory.createOrderHistoryRepository(getContext())
                            .getTotalWorkOrders(workLocalStore.getEndSessionAsISO8601String()));
            eventBus.post(new DisplayResultReportEvent(report));
        } catch (final Throwable t) {
            eventBus.post(new DisplayResultReportEvent(t));
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(@NonNull final DisplayResultReportEvent event) {
        // On failure, processInternalError receives the event that carries the throwable, together
        // with the report-creation error text.
        if (event.isSuccess()) {
            hideLoading();

            displayReport(event.getModel());
        } else {
            processInternalError(R.string.error_creation_report, event);
        }
    }

    private void displayReport(@NonNull final ResultReport report) {
        final UnitsLocalStore unitsLocalStore = getLocalStore(UnitsLocalStore.class);
        final CurrencyUnit nationalCurrency = unitsLocalStore.getNationalCurrency();

        uvProfit.setValue(report.getProfit(), nationalCurrency);
        // Zero counts as non-negative and uses the primary dark color. Only a negative profit,
        // such as -150, uses the error color.
        if (report.getProfit().compareTo(BigDecimal.ZERO) >= 0) {
            uvProfit.setTextColor(getResources().getColor(R.color.primary_dark));
        } else {
            uvProfit.setTextColor(getResources().getColor(R.color.error));
        }

        tvOrderCount.setText(String.valueOf(report.getOrderCount()));
        // The plural form follows the count, so 1 and 5 orders can get different caption wording.
        tvOrderCountCaption.setText(getResources().getQuantityString(R.plurals.tv_orders_count, report.getOrderCount()));

        tvWorkTime.setText(report.getTotalWorkTime());

        uvTotalDistance.setValue(report.getTotalDistance(), unitsLocalStore.getDistanceUnit());
        uvTotalCost.setValue(report.getTotalCost(), nationalCurrency);
        uvTotalComission.setValue(report.getTotalCommission(), nationalCurrency);

        // Optional figures absent from the report show "-" instead of a number; the same rule
        // applies to the three checks below.
        if (report.hasPricePerKm()) {
            uvPricePerKm.setValue(report.getPricePerKm(), nationalCurrency);
        } else {
            uvPricePerKm.setUndefinedValue("-");
        }

        if (report.hasMaintenanceCost()) {
            uvMaintenanceCost.setValue(report.getMaintenanceCost(), nationalCurrency);
        } else {
            uvMaintenanceCost.setUndefinedValue("-");
        }

        if (report.hasFuelExpenses()) {
            uvFuelExpenses.setValue(report.getFuelExpenses(), nationalCurrency);
        } else {
            uvFuelExpenses.setUndefinedValue("-");
        }

        if (report.hasTaxes()) {
            uvTaxes.setValue(report.getTaxes(), nationalCurrency);
        } else {
            uvTaxes.setUndefinedValue("-");
        }
    }

    @Override
    public void onHelpClicked() {
        // The toolbar's navigation icon is passed as the source view, which requires the host
        // activity to be a BaseToolbarActivity.
        HelpActivity.showHelp(this, R.string.tv_result_work_header, R.raw.html_text_work_stop_result_report, null,
                ((BaseToolbarActivity) getActivity()).getToolbar().getNavigationIcon());
    }

    @Override
    public void onClick(final View v) {
        // Order count, work time, distance and cost open the order history details. Maintenance
        // and fuel open car-usage settings, taxes opens tax settings, and both settings screens
        // report back through onActivityResult.
        switch (v.getId()) {
            case R.id.tv_order_count:
            case R.id.tv_order_count_caption:
            case R.id.tv_work_time:
            case R.id.tv_work_time_caption:
            case R.id.uv_total_distance:
            case R.id.uv_total_distance_caption:
            case R.id.uv_total_cost:
            case R.id.uv_total_cost_caption:
                ShowDataActivity.showOrderHistoryDetailsReport(this, v);
                break;
            case R.id.uv_maintenance_cost:
            case R.id.uv_maintenance_cost_caption:
            case R.id.uv_fuel_expenses:
            case R.id.uv_fuel_expenses_caption:
                SettingsChangeActivity.changeCarUsage(this, v, UPDATE_CAR_USAGE_SETTINGS);
                break;
            case R.id.uv_taxes:
            case R.id.uv_taxes_caption:
                SettingsChangeActivity.changeTaxSettings(this, v, UPDATE_TAXES_SETTINGS);
                break;
            default:
                // Only profit, commission and price per km, with their captions, reach this branch
                // among the views given this listener.
                showHelpWithAnchor(v);
        }
    }

    private void showHelpWithAnchor(final View view) {
        // Any id not matched below keeps the anchor null, and help opens at the top of the page.
        String anchor = null;

        switch (view.getId()) {
            case R.id.uv_profit:
            case R.id.uv_profit_caption:
                anchor = "#profit";
                break;
            case R.id.uv_total_commission:
            case R.id.uv_total_commission_caption:
                anchor = "#totalComission";
                break;
            case R.id.uv_price_per_km:
            case R.id.uv_price_per_km_caption:
                anchor = "#pricePerKm";
                break;
        }

        HelpActivity.showHelp(this, R.string.tv_result_work_header, R.raw.html_text_work_stop_result_report, anchor, view);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case UPDATE_CAR_USAGE_SETTINGS:
            case UPDATE_TAXES_SETTINGS:
                // Only RESULT_OK triggers a rebuild with its own progress text; a cancelled
                // settings screen leaves the shown report as it is.
                if (resultCode == Activity.RESULT_OK) {
                    startInitLoading(getString(R.string.progress_start_update_result_report));
                    eventBus.post(new BuildResultReportEvent());
                }
                break;
            default:
                // Request codes this fragment does not own go to the parent's handler.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // events

    public static final class BuildResultReportEvent {
    }

    /**
     * Holds either a built report or the throwable from building it; the private constructors
     * limit creation to this class.
     */
    public static final class DisplayResultReportEvent extends AbstractModelEvent<ResultReport> {
        private DisplayResultReportEvent(final ResultReport report) {
            setModel(report);
        }

        private DisplayResultReportEvent(final Throwable t) {
            setThrowable(t);
        }
    }
}
