/*
 * Fills the to-pay section of a trip's cost breakdown. It has an optional total surcharge or
 * discount row, the unrounded total, the rounded amount to pay with a caption chosen by whether
 * rounding changed anything, and an optional user-specified cost. findViews caches the table, rows
 * and cells that setupData uses, so it must run first, and this block is always shown.
 */
package mobi.prironix.driver.ui.fragment.work.report;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import mobi.prironix.common.model.logic.CurrencyUnit;
import mobi.prironix.common.model.logic.VectorChangeType;
import mobi.prironix.common.model.order.CurrentCost;
import mobi.prironix.common.model.order.PriceChangeCost;
import mobi.prironix.driver.R;
import mobi.prironix.driver.PrironixApplication;
import mobi.prironix.driver.utils.AppUtils;

class ToPayTotalCostDetailsBlock extends AbstractTotalCostDetailsBlock {

    /**
     * Table from which the optional rows are detached.
     */
    private TableLayout containerToPay;

    private TableRow containerTotalCostToPay;

    private TextView tvTotalCostToPay;
    private TextView tvFinalCaptionToPay;

    private TableRow containerCostExtra;

    private TextView tvTotalExtraCaption;
    private TextView tvTotalExtraValue;
    private TextView tvTotalExtraCost;

    private TextView tvRoundingCostToPay;

    private TableRow containerUserSpecifiedCostHeaderToPay;
    private TableRow containerUserSpecifiedCostValueToPay;
    private TextView tvUserSpecifiedCostToPay;

    /**
     * Currency used when formatting the final price change.
     */
    private final CurrencyUnit currency;

    ToPayTotalCostDetailsBlock(LayoutInflater layoutInflater, PrironixApplication prironixApplication, CurrencyUnit currency) {
        super(layoutInflater, prironixApplication);
        this.currency = currency;
    }

    @Override
    protected void findViews(@NonNull View view) {
        containerToPay = (TableLayout) view.findViewById(R.id.container_to_pay);

        containerTotalCostToPay = (TableRow) view.findViewById(R.id.container_total_cost_to_pay);

        tvTotalCostToPay = (TextView) view.findViewById(R.id.tv_total_cost_to_pay);
        tvFinalCaptionToPay = (TextView) view.findViewById(R.id.tv_final_caption_to_pay);

        containerCostExtra = (TableRow) view.findViewById(R.id.container_cost_extra);

        tvTotalExtraCaption = (TextView) view.findViewById(R.id.tv_total_extra_caption);
        tvTotalExtraValue = (TextView) view.findViewById(R.id.tv_total_extra_value);
        tvTotalExtraCost = (TextView) view.findViewById(R.id.tv_total_extra_cost);

        tvRoundingCostToPay = (TextView) view.findViewById(R.id.tv_rounding_cost_to_pay);

        containerUserSpecifiedCostHeaderToPay = (TableRow) view.findViewById(R.id.container_user_specified_cost_header_to_pay);
        containerUserSpecifiedCostValueToPay = (TableRow) view.findViewById(R.id.container_user_specified_cost_value_to_pay);
        tvUserSpecifiedCostToPay = (TextView) view.findViewById(R.id.tv_user_specified_cost_to_pay);
    }

    @Override
    protected void setupUI() {
        setBold(tvTotalCostToPay);
        setNormal(tvTotalExtraValue);
        setBold(tvTotalExtraCost);
        setBold(tvRoundingCostToPay);
        setBold(tvUserSpecifiedCostToPay);
    }

    @Override
    protected void setupData(@NonNull CurrentCost currentCost) {
        // The extra row is filled only when a final price change exists; otherwise it is detached
        // from the table.
        if (currentCost.isFinalPriceChangePresent()) {
            final PriceChangeCost finalPriceChangeCost = currentCost.getFinalPriceChangeCost();
            // Any vector other than discount, null included, takes the surcharge caption.
            tvTotalExtraCaption.setText(finalPriceChangeCost.getVector() == VectorChangeType.discount ?
                    R.string.tv_total_discount_caption : R.string.tv_total_surcharge_caption);
            // Unlike the per-rate rows of the price-change block, the last argument to
            // getPriceChange is false here.
            tvTotalExtraValue.setText(AppUtils.getPriceChange(prironixApplication, finalPriceChangeCost, currency, false));
            tvTotalExtraCost.setText(priceToText(finalPriceChangeCost.getCost()));
        } else {
            containerToPay.removeView(containerCostExtra);
        }

        // compareTo ignores scale, so 100.0 and 100.00 count as equal. When equal, the total row
        // is dropped and the caption marks the amount as final. A total of 99.60 rounded to 100
        // keeps both rows and uses the rounding caption.
        if (currentCost.getToPayRoundingCost().compareTo(currentCost.getTotalCost()) == 0) {
            containerToPay.removeView(containerTotalCostToPay);
            tvFinalCaptionToPay.setText(R.string.tv_total_cost_details_to_pay_cost_final);
        } else {
            tvFinalCaptionToPay.setText(R.string.tv_total_cost_details_to_pay_rounding_cost);
            tvTotalCostToPay.setText(priceToText(currentCost.getTotalCost()));
        }

        // The rounded amount is always written, whichever caption was chosen.
        tvRoundingCostToPay.setText(priceToText(currentCost.getToPayRoundingCost()));

        // The header and value rows for the custom cost are kept or removed together.
        if (currentCost.isCustomCostPresent()) {
            tvUserSpecifiedCostToPay.setText(priceToText(currentCost.getCustomCost()));
        } else {
            containerToPay.removeView(containerUserSpecifiedCostHeaderToPay);
            containerToPay.removeView(containerUserSpecifiedCostValueToPay);
        }
    }

    @Override
    protected int getBlockLayout() {
        return R.layout.block_work_total_cost_details_5_to_pay;
    }

    /**
     * Always true, so this section appears for every cost.
     */
    @Override
    boolean shouldBlockBeShown(@NonNull CurrentCost currentCost) {
        return true;
    }

}
