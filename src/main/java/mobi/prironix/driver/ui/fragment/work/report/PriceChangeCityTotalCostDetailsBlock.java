/*
 * Fills the price-change section of a trip's cost breakdown from a CurrentCost. It shows fixed
 * rows for client waiting time (total, free, paid) and idle time, one inflated row per rate price
 * change and per service price change, and a bold total. findViews caches the table and its rows
 * in fields that setupUI and setupData then use, so it must have run on the block's view before
 * either of them. Rows whose data is absent are detached from the table, and each dynamic row is
 * handed to insertTableRow together with the total row.
 */
package mobi.prironix.driver.ui.fragment.work.report;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.Map;

import mobi.prironix.common.model.logic.CurrencyUnit;
import mobi.prironix.common.model.logic.VectorChangeType;
import mobi.prironix.common.model.order.CurrentCost;
import mobi.prironix.common.model.order.RatePriceChange;
import mobi.prironix.common.model.order.ServiceItem;
import mobi.prironix.common.utils.DateTimeUtils;
import mobi.prironix.common.utils.UiUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.PrironixApplication;
import mobi.prironix.driver.utils.AppUtils;

class PriceChangeCityTotalCostDetailsBlock extends AbstractTotalCostDetailsBlock {

    /**
     * Table that owns every row of this block: optional fixed rows are detached from it and
     * dynamic price-change rows are put into it.
     */
    private TableLayout containerPriceChanges;

    private TableRow containerTotalWaitingClientPriceChanges;
    private TextView tvWaitingClientTimeValuePriceChanges;

    private TableRow containerFreeWaitingClientPriceChanges;
    private TextView tvFreeWaitingClientTimeValuePriceChanges;
    private TextView tvFreeWaitingClientTimeCostPriceChanges;

    private TableRow containerPaymentWaitingClientPriceChanges;
    private TextView tvPaymentWaitingClientTimeValuePriceChanges;
    private TextView tvPaymentWaitingClientTimeCostPriceChanges;

    private TableRow containerIdlePriceChanges;
    private TextView tvIdleTimePriceChanges;
    private TextView tvIdleCostPriceChanges;

    /**
     * Total row, never removed here and passed to insertTableRow alongside each dynamic row.
     */
    private TableRow containerTotalCostPriceChanges;
    private TextView tvTotalPriceChangeCostPriceChanges;

    /**
     * Currency handed to AppUtils.getPriceChange when formatting each rate and service change
     * value.
     */
    private final CurrencyUnit currency;

    PriceChangeCityTotalCostDetailsBlock(LayoutInflater layoutInflater, PrironixApplication prironixApplication, CurrencyUnit currency) {
        super(layoutInflater, prironixApplication);
        this.currency = currency;
    }

    /**
     * The block appears only when there is at least one rate or service price change. Waiting and
     * idle data alone never make it visible, even though setupWaitingCosts fills those rows.
     */
    @Override
    boolean shouldBlockBeShown(@NonNull CurrentCost currentCost) {
        return currentCost.isRatePriceChangesPresent() || currentCost.isServicePriceChangesPresent();
    }

    @Override
    protected void findViews(@NonNull View view) {
        containerPriceChanges = (TableLayout) view.findViewById(R.id.container_price_changes);

        containerTotalWaitingClientPriceChanges = (TableRow) view.findViewById(R.id.container_total_waiting_client_price_changes);
        tvWaitingClientTimeValuePriceChanges = (TextView) view.findViewById(R.id.tv_waiting_client_time_value_price_changes);

        containerFreeWaitingClientPriceChanges = (TableRow) view.findViewById(R.id.container_free_waiting_client_price_changes);
        tvFreeWaitingClientTimeValuePriceChanges = (TextView) view.findViewById(R.id.tv_free_waiting_client_time_value_price_changes);
        tvFreeWaitingClientTimeCostPriceChanges = (TextView) view.findViewById(R.id.tv_free_waiting_client_time_cost_price_changes);

        containerPaymentWaitingClientPriceChanges = (TableRow) view.findViewById(R.id.container_payment_waiting_client_price_changes);
        tvPaymentWaitingClientTimeValuePriceChanges = (TextView) view.findViewById(R.id.tv_payment_waiting_client_time_value_price_changes);
        tvPaymentWaitingClientTimeCostPriceChanges = (TextView) view.findViewById(R.id.tv_payment_waiting_client_time_cost_price_changes);

        containerIdlePriceChanges = (TableRow) view.findViewById(R.id.container_idle_price_changes);
        tvIdleTimePriceChanges = (TextView) view.findViewById(R.id.tv_idle_time_price_changes);
        tvIdleCostPriceChanges = (TextView) view.findViewById(R.id.tv_idle_cost_price_changes);

        containerTotalCostPriceChanges = (TableRow) view.findViewById(R.id.container_total_cost_price_changes);
        tvTotalPriceChangeCostPriceChanges = (TextView) view.findViewById(R.id.tv_total_price_change_cost_price_changes);
    }

    /**
     * Only the total is bold; every detail cell uses normal weight.
     */
    @Override
    protected void setupUI() {
        setNormal(tvWaitingClientTimeValuePriceChanges);
        setNormal(tvFreeWaitingClientTimeValuePriceChanges);
        setNormal(tvFreeWaitingClientTimeCostPriceChanges);
        setNormal(tvPaymentWaitingClientTimeValuePriceChanges);
        setNormal(tvPaymentWaitingClientTimeCostPriceChanges);
        setNormal(tvIdleTimePriceChanges);
        setNormal(tvIdleCostPriceChanges);
        setBold(tvTotalPriceChangeCostPriceChanges);
    }

    @Override
    protected void setupData(@NonNull CurrentCost currentCost) {
        setupWaitingCosts(currentCost);
        setupRatePriceChange(currentCost, this.currency);
        setupServicePriceChanges(currentCost, this.currency);

        // The total is written unconditionally and comes from CurrentCost rather than being summed
        // from the rows above.
        tvTotalPriceChangeCostPriceChanges.setText(priceToText(currentCost.getTotalPriceChangeCost()));
    }

    /**
     * Waiting rows depend on the total client waiting time. When it is zero or negative, all four
     * waiting and idle rows are detached. Otherwise the total and free rows are always filled, and
     * the paid and idle rows are each kept only if their cost is present.
     */
    private void setupWaitingCosts(CurrentCost currentCost) {
        int waitingClientTimeValue = currentCost.getWaitingClientTimeValue();
        if (waitingClientTimeValue > 0) {
            int freeWaitingTimeInSeconds = currentCost.getFreeWaitingTimeInSeconds();
            tvWaitingClientTimeValuePriceChanges.setText(DateTimeUtils.toHourMinuteSecondsInterval(waitingClientTimeValue));
            tvFreeWaitingClientTimeValuePriceChanges.setText(DateTimeUtils.toHourMinuteSecondsInterval(freeWaitingTimeInSeconds));
            // Free waiting time is always shown with a fixed zero cost.
            tvFreeWaitingClientTimeCostPriceChanges.setText(priceToText(BigDecimal.ZERO));
            if (currentCost.isWaitingClientTimeCostPresent()) {
                // Paid time is total minus free; for example, 600 waited with 300 free shows an
                // interval of 300.
                tvPaymentWaitingClientTimeValuePriceChanges.setText(DateTimeUtils.toHourMinuteSecondsInterval(waitingClientTimeValue - freeWaitingTimeInSeconds));
                tvPaymentWaitingClientTimeCostPriceChanges.setText(priceToText(currentCost.getWaitingClientTimeCost()));
            } else {
                // Detaching is lasting for this view, so a later setupData on the same view cannot
                // bring the row back.
                containerPriceChanges.removeView(containerPaymentWaitingClientPriceChanges);
            }
            // The idle row is gated by the during-trip waiting cost flag, not by the idle time
            // itself.
            if (currentCost.isTotalWaitingDuringTripTimeCostPresent()) {
                tvIdleTimePriceChanges.setText(DateTimeUtils.toHourMinuteSecondsInterval(currentCost.getIdleTimeValue()));
                tvIdleCostPriceChanges.setText(priceToText(currentCost.getIdleTimeCost()));
            } else {
                containerPriceChanges.removeView(containerIdlePriceChanges);
            }
        } else {
            // No waiting at all: the total, paid, free and idle rows are dropped together.
            containerPriceChanges.removeView(containerTotalWaitingClientPriceChanges);
            containerPriceChanges.removeView(containerPaymentWaitingClientPriceChanges);
            containerPriceChanges.removeView(containerFreeWaitingClientPriceChanges);
            containerPriceChanges.removeView(containerIdlePriceChanges);
        }
    }

    /**
     * Adds one row per rate price change, each showing a caption, the formatted change and its
     * cost; nothing is added when the flag is off.
     */
    private void setupRatePriceChange(CurrentCost currentCost, CurrencyUnit currency) {
        if (currentCost.isRatePriceChangesPresent()) {
            for (final RatePriceChange ratePriceChange : currentCost.getRatePriceChanges()) {
                // The row from inflateRow carries a ViewHolder as its tag, which gives access to
                // its caption, value and cost views.
                TableRow row = inflateRow();
                ViewHolder holder = (ViewHolder) row.getTag();
                // Any vector other than surcharge, null included, gets the discount word.
                final String localizedVector = ratePriceChange.getPriceChange().getVector() == VectorChangeType.surcharge ?
                        prironixApplication.getString(R.string.tv_surcharge) :
                        prironixApplication.getString(R.string.tv_discount);
                // The type's caption resource is a format string that takes the localized vector
                // word; the result is capitalized and newlines become spaces so it reads as one
                // line.
                holder.caption.setText(
                        UiUtils.capitalize(prironixApplication.getString(ratePriceChange.getType().getCaption(), localizedVector)).replace("\n", " ")
                );
                holder.value.setText(AppUtils.getPriceChange(
                        prironixApplication,
                        ratePriceChange.getPriceChange(),
                        currency,
                        true)
                );
                holder.cost.setText(priceToText(ratePriceChange.getCost()));
                insertTableRow(containerPriceChanges, row, containerTotalCostPriceChanges);
            }
        }
    }

    /**
     * Adds one row per entry of the service price change map, in the map's iteration order: the
     * service code caption, the service's own price change, and the entry value as its cost.
     */
    private void setupServicePriceChanges(CurrentCost currentCost, CurrencyUnit currency) {
        if (currentCost.isServicePriceChangesPresent()) {
            for (final Map.Entry<ServiceItem, BigDecimal> entry : currentCost.getServicePriceChangeCost().entrySet()) {
                TableRow row = inflateRow();
                ViewHolder holder = (ViewHolder) row.getTag();
                // Unlike rate rows, the caption is set straight from the code's caption, with no
                // formatting or capitalizing.
                holder.caption.setText(entry.getKey().getCode().getCaption());
                holder.value.setText(AppUtils.getPriceChange(
                        prironixApplication,
                        entry.getKey().getPriceChange(),
                        currency,
                        true)
                );
                holder.cost.setText(priceToText(entry.getValue()));
                insertTableRow(containerPriceChanges, row, containerTotalCostPriceChanges);
            }
        }
    }

    /**
     * Layout resource for this block; the views looked up in findViews are expected to come from
     * it.
     */
    @Override
    protected int getBlockLayout() {
        return R.layout.block_work_total_cost_details_3_price_changes;
    }
}
