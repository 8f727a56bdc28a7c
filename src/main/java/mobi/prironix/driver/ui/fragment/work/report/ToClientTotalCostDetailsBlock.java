/*
 * Fills the to-client section of a trip's cost breakdown. It has a distance group with in-city and
 * out-of-city kilometres and a duration group with decision, in-city and out-of-city times, and
 * every cost in it is shown as zero. findViews caches the table, the two header rows and each data
 * row in fields that setupData later uses, so it must run first. Each data row stays only when
 * CurrentCost reports its value present, and a group's header is detached when none of its rows
 * has data. Since shouldBlockBeShown is the OR of all five flags, a shown block keeps at least one
 * group.
 */
package mobi.prironix.driver.ui.fragment.work.report;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.math.BigDecimal;

import mobi.prironix.common.model.order.CurrentCost;
import mobi.prironix.common.utils.DateTimeUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.PrironixApplication;

class ToClientTotalCostDetailsBlock extends AbstractTotalCostDetailsBlock {

    /**
     * Table holding both groups; every row this block hides is detached from it.
     */
    private TableLayout containerToClient;

    /**
     * Header of the distance group, kept only if either distance is present.
     */
    private TableRow containerDistanceHeader;
    private TableRow containerDistanceInCityToClient;
    private TextView tvKmInCityValueToClient;
    private TextView tvKmInCityCostToClient;

    private TableRow containerDistanceOutCityToClient;
    private TextView tvKmOutCityValueToClient;
    private TextView tvKmOutCityCostToClient;

    /**
     * Header of the duration group, kept only if any of the three durations is present.
     */
    private TableRow containerDurationHeader;
    private TableRow containerDecisionDurationToClient;
    private TextView tvDurationDecisionValueToClient;
    private TextView tvDurationDecisionCostToClient;

    private TableRow containerInCityDurationToClient;
    private TextView tvDurationInCityValueToClient;
    private TextView tvDurationInCityCostToClient;

    private TableRow containerOutCityDurationToClient;
    private TextView tvDurationOutCityValueToClient;
    private TextView tvDurationOutCityCostToClient;

    ToClientTotalCostDetailsBlock(LayoutInflater layoutInflater, PrironixApplication prironixApplication) {
        super(layoutInflater, prironixApplication);
    }

    /**
     * Shown when any one of the five distance or duration flags is set; the same flags decide
     * below which rows survive.
     */
    @Override
    boolean shouldBlockBeShown(@NonNull CurrentCost currentCost) {
        return currentCost.isTotalInCityTripToClientDistancePresent() ||
                currentCost.isTotalOutCityTripToClientDistancePresent() ||
                currentCost.isDecisionDurationBeforeLeftToClientPresent() ||
                currentCost.isToClientTripInCityDurationPresent() ||
                currentCost.isToClientTripOutCityDurationPresent();
    }

    @Override
    protected void findViews(@NonNull View view) {
        containerToClient = (TableLayout) view.findViewById(R.id.container_to_client);

        containerDistanceHeader = (TableRow) view.findViewById(R.id.container_distance_header);
        containerDistanceInCityToClient = (TableRow) view.findViewById(R.id.container_distance_in_city_to_client);
        tvKmInCityValueToClient = (TextView) view.findViewById(R.id.tv_km_in_city_value_to_client);
        tvKmInCityCostToClient = (TextView) view.findViewById(R.id.tv_km_in_city_cost_to_client);
        containerDistanceOutCityToClient = (TableRow) view.findViewById(R.id.container_distance_out_city_to_client);

        tvKmOutCityValueToClient = (TextView) view.findViewById(R.id.tv_km_out_city_value_to_client);
        tvKmOutCityCostToClient = (TextView) view.findViewById(R.id.tv_km_out_city_cost_to_client);

        containerDurationHeader = (TableRow) view.findViewById(R.id.container_duration_header);
        containerDecisionDurationToClient = (TableRow) view.findViewById(R.id.container_decision_duration_to_client);
        tvDurationDecisionValueToClient = (TextView) view.findViewById(R.id.tv_duration_decision_value_to_client);
        tvDurationDecisionCostToClient = (TextView) view.findViewById(R.id.tv_duration_decision_cost_to_client);

        containerInCityDurationToClient = (TableRow) view.findViewById(R.id.container_in_city_duration_to_client);
        tvDurationInCityValueToClient = (TextView) view.findViewById(R.id.tv_duration_in_city_value_to_client);
        tvDurationInCityCostToClient = (TextView) view.findViewById(R.id.tv_duration_in_city_cost_to_client);

        containerOutCityDurationToClient = (TableRow) view.findViewById(R.id.container_out_city_duration_to_client);
        tvDurationOutCityValueToClient = (TextView) view.findViewById(R.id.tv_duration_out_city_value_to_client);
        tvDurationOutCityCostToClient = (TextView) view.findViewById(R.id.tv_duration_out_city_cost_to_client);
    }

    /**
     * Every value and cost cell is normal weight; this block sets no bold cell.
     */
    @Override
    protected void setupUI() {
        setNormal(tvKmInCityValueToClient);
        setNormal(tvKmInCityCostToClient);
        setNormal(tvKmOutCityValueToClient);
        setNormal(tvKmOutCityCostToClient);
        setNormal(tvDurationDecisionValueToClient);
        setNormal(tvDurationDecisionCostToClient);
        setNormal(tvDurationInCityValueToClient);
        setNormal(tvDurationInCityCostToClient);
        setNormal(tvDurationOutCityValueToClient);
        setNormal(tvDurationOutCityCostToClient);
    }

    /**
     * Distance group first, then duration. The two touch separate rows, so their order does not
     * change the result.
     */
    @Override
    protected void setupData(@NonNull CurrentCost currentCost) {
        setupToClientDistanceOptions(currentCost);
        setupToClientDurationOptions(currentCost);
    }

    /**
     * Distance group: with at least one distance, present rows get the formatted distance and a
     * zero cost and absent ones are detached; with none, the header goes too. For example, when
     * only in-city distance is present, the header and the in-city row stay and the out-of-city
     * row is removed.
     */
    private void setupToClientDistanceOptions(CurrentCost currentCost) {
        if (currentCost.isTotalInCityTripToClientDistancePresent() || currentCost.isTotalOutCityTripToClientDistancePresent()) {
            if (currentCost.isTotalInCityTripToClientDistancePresent()) {
                tvKmInCityValueToClient.setText(distanceToText(currentCost.getTotalInCityTripToClientDistance()));
                // Travel to the client is shown with a zero cost.
                tvKmInCityCostToClient.setText(priceToText(BigDecimal.ZERO));
            } else {
                containerToClient.removeView(containerDistanceInCityToClient);
            }
            if (currentCost.isTotalOutCityTripToClientDistancePresent()) {
                tvKmOutCityValueToClient.setText(distanceToText(currentCost.getTotalOutCityTripToClientDistance()));
                tvKmOutCityCostToClient.setText(priceToText(BigDecimal.ZERO));
            } else {
                containerToClient.removeView(containerDistanceOutCityToClient);
            }
        } else {
            // No distance data: the header and both rows leave the table.
            containerToClient.removeView(containerDistanceHeader);
            containerToClient.removeView(containerDistanceInCityToClient);
            containerToClient.removeView(containerDistanceOutCityToClient);
        }
    }

    /**
     * The duration group follows the same rule over three flags. There is one row per present
     * duration, formatted as an hour-minute-second interval with a zero cost, and the header is
     * removed only when all three are absent.
     */
    private void setupToClientDurationOptions(CurrentCost currentCost) {
        if (currentCost.isDecisionDurationBeforeLeftToClientPresent() || currentCost.isToClientTripInCityDurationPresent() || currentCost.isToClientTripOutCityDurationPresent()) {
            if (currentCost.isDecisionDurationBeforeLeftToClientPresent()) {
                tvDurationDecisionValueToClient.setText(DateTimeUtils.toHourMinuteSecondsInterval(currentCost.getDecisionDurationBeforeLeftToClient()));
                tvDurationDecisionCostToClient.setText(priceToText(BigDecimal.ZERO));
            } else {
                containerToClient.removeView(containerDecisionDurationToClient);
            }
            if (currentCost.isToClientTripInCityDurationPresent()) {
                tvDurationInCityValueToClient.setText(DateTimeUtils.toHourMinuteSecondsInterval(currentCost.getToClientTripInCityDuration()));
                tvDurationInCityCostToClient.setText(priceToText(BigDecimal.ZERO));
            } else {
                containerToClient.removeView(containerInCityDurationToClient);
            }
            if (currentCost.isToClientTripOutCityDurationPresent()) {
                tvDurationOutCityValueToClient.setText(DateTimeUtils.toHourMinuteSecondsInterval(currentCost.getToClientTripOutCityDuration()));
                tvDurationOutCityCostToClient.setText(priceToText(BigDecimal.ZERO));
            } else {
                containerToClient.removeView(containerOutCityDurationToClient);
            }
        } else {
            // No duration data: the header and all three rows are detached.
            containerToClient.removeView(containerDurationHeader);
            containerToClient.removeView(containerDecisionDurationToClient);
            containerToClient.removeView(containerInCityDurationToClient);
            containerToClient.removeView(containerOutCityDurationToClient);
        }
    }

    /**
     * Layout resource holding the views looked up in findViews.
     */
    @Override
    protected int getBlockLayout() {
        return R.layout.block_work_total_cost_details_4_to_client;
    }

}
