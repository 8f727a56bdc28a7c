/*
 * Fills the out-of-city block, which is shown only when the route has an out-of-city part. A
 * single row gives the full out-of-city distance or time with its cost, chosen by the out-city
 * cost type. It is followed by the grand total for in-city and out-city together.
 */
package mobi.prironix.driver.ui.fragment.work.report;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import mobi.prironix.common.model.order.CostType;
import mobi.prironix.common.model.order.CurrentCost;
import mobi.prironix.common.utils.DateTimeUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.PrironixApplication;

class OutCityTotalCostDetailsBlock extends AbstractTotalCostDetailsBlock {

	private TextView tvUnitDistanceOrTimeOutCity;
	private TextView tvCostByDistanceOrTimeCaptionOutCity;
	private TextView tvCostByDistanceOrTimeValueOutCity;
	private TextView tvCostByDistanceOrTimeCostOutCity;
	private TextView tvTotalClearCostFull;

	OutCityTotalCostDetailsBlock(
			final LayoutInflater inflater,
			final PrironixApplication prironixApplication
	) {
		super(inflater, prironixApplication);
	}

	@Override
	boolean shouldBlockBeShown(@NonNull final CurrentCost currentCost) {
		// The only block here whose visibility depends on the cost data.
		return currentCost.isOutCityRoutePresent();
	}

	@Override
	protected void findViews(@NonNull final View view) {
		tvUnitDistanceOrTimeOutCity = (TextView) view.findViewById(R.id.tv_unit_distance_or_time_out_city);
		tvCostByDistanceOrTimeCaptionOutCity =
				(TextView) view.findViewById(R.id.tv_cost_by_distance_or_time_caption_out_city);
		tvCostByDistanceOrTimeValueOutCity =
				(TextView) view.findViewById(R.id.tv_cost_by_distance_or_time_value_out_city);
		tvCostByDistanceOrTimeCostOutCity =
				(TextView) view.findViewById(R.id.tv_cost_by_distance_or_time_cost_out_city);
		tvTotalClearCostFull = (TextView) view.findViewById(R.id.tv_total_clear_cost_full);
	}

	@Override
	protected void setupUI() {
		setNormal(tvCostByDistanceOrTimeValueOutCity);

		// The out-city cost is bold, while the in-city block sets its costs to normal.
		setBold(tvCostByDistanceOrTimeCostOutCity);

		setBold(tvTotalClearCostFull);
	}

	@Override
	protected void setupData(@NonNull final CurrentCost currentCost) {
		// Any type other than distance, null included, takes the time path.
		if (currentCost.getCostTypeOutCity() == CostType.distance) {
			setupDistanceCostTypeOutCity(currentCost);
		} else {
			setupTimeCostTypeOutCity(currentCost);
		}

		// Set after either branch; it is the combined in-city and out-city total, not just this
		// block's cost.
		tvTotalClearCostFull.setText(priceToText(currentCost.getTotalInAndOutCityCost()));
	}

	private void setupDistanceCostTypeOutCity(final CurrentCost currentCost) {
		tvUnitDistanceOrTimeOutCity.setText(R.string.tv_distance_header_in_km);

		tvCostByDistanceOrTimeCaptionOutCity.setText(R.string.tv_cost_by_km_caption);
		tvCostByDistanceOrTimeValueOutCity
				.setText(distanceToText(currentCost.getTotalDistanceOutCity()));

		tvCostByDistanceOrTimeCostOutCity
				.setText(priceToText(currentCost.getCostByDistanceOrTimeCostOutCity()));
	}

	private void setupTimeCostTypeOutCity(final CurrentCost currentCost) {
		tvUnitDistanceOrTimeOutCity.setText(R.string.tv_time_header_in_min);

		tvCostByDistanceOrTimeCaptionOutCity.setText(R.string.tv_cost_by_time_caption);
		// Whole seconds, formatted as hours, minutes and seconds.
		tvCostByDistanceOrTimeValueOutCity
				.setText(DateTimeUtils.toHourMinuteSecondsInterval(
								currentCost.getTotalDurationOutCity())
				);

		tvCostByDistanceOrTimeCostOutCity
				.setText(priceToText(currentCost.getCostByDistanceOrTimeCostOutCity()));
	}

	@Override
	protected int getBlockLayout() {
		return R.layout.block_work_total_cost_details_2_out_city_by_rate;
	}

}
