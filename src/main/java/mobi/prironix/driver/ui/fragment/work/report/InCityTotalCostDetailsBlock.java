/*
 * Fills the in-city block, which is shown for every cost. The cost type picks a distance or a
 * duration layout. Each shows the minimum cost with the distance or time it includes, an optional
 * row for the part above the minimum, and the in-city total. The excess row appears only with
 * extended cost; otherwise it is removed from the freshly inflated table.
 */
package mobi.prironix.driver.ui.fragment.work.report;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.math.BigDecimal;

import mobi.prironix.common.model.order.CostType;
import mobi.prironix.common.model.order.CurrentCost;
import mobi.prironix.common.utils.DateTimeUtils;
import mobi.prironix.common.utils.FormatUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.PrironixApplication;

class InCityTotalCostDetailsBlock extends AbstractTotalCostDetailsBlock {

	private TableLayout containerInCity;
	private TextView tvUnitDistanceOrTimeInCity;
	private TextView tvKmOrMinInMinCostValueInCity;
	private TextView tvMinCostInCity;
	private TableRow containerCostByDistanceOrTimeInCity;
	private TextView tvCostByDistanceOrTimeCaptionInCity;
	private TextView tvCostByDistanceOrTimeValueInCity;
	private TextView tvCostByDistanceOrTimeCostInCity;
	private TextView tvTotalDistanceOrDurationInCity;
	private TextView tvTotalClearCostInCity;

	InCityTotalCostDetailsBlock(
			final LayoutInflater inflater,
			final PrironixApplication prironixApplication
	) {
		super(inflater, prironixApplication);
	}

	@Override
	boolean shouldBlockBeShown(@NonNull final CurrentCost currentCost) {
		// The in-city block has no condition, unlike the out-city one.
		return true;
	}

	@Override
	protected void findViews(@NonNull final View view) {
		containerInCity = (TableLayout) view.findViewById(R.id.container_in_city);
		tvUnitDistanceOrTimeInCity = (TextView) view.findViewById(R.id.tv_unit_distance_or_time_in_city);
		tvKmOrMinInMinCostValueInCity = (TextView) view.findViewById(R.id.tv_km_or_min_in_min_cost_value_in_city);
		tvMinCostInCity = (TextView) view.findViewById(R.id.tv_min_cost_in_city);
		containerCostByDistanceOrTimeInCity =
				(TableRow) view.findViewById(R.id.container_cost_by_distance_or_time_in_city);
		tvCostByDistanceOrTimeCaptionInCity =
				(TextView) view.findViewById(R.id.tv_cost_by_distance_or_time_caption_in_city);
		tvCostByDistanceOrTimeValueInCity =
				(TextView) view.findViewById(R.id.tv_cost_by_distance_or_time_value_in_city);
		tvCostByDistanceOrTimeCostInCity =
				(TextView) view.findViewById(R.id.tv_cost_by_distance_or_time_cost_in_city);
		tvTotalDistanceOrDurationInCity =
				(TextView) view.findViewById(R.id.tv_total_distance_or_duration_in_city);
		tvTotalClearCostInCity = (TextView) view.findViewById(R.id.tv_total_clear_cost_in_city);
	}

	@Override
	protected void setupUI() {

		setNormal(tvKmOrMinInMinCostValueInCity);
		setNormal(tvMinCostInCity);

		setNormal(tvCostByDistanceOrTimeValueInCity);
		setNormal(tvCostByDistanceOrTimeCostInCity);

		setNormal(tvTotalDistanceOrDurationInCity);

		setBold(tvTotalClearCostInCity);
	}

	@Override
	protected void setupData(@NonNull final CurrentCost currentCost) {
		// == on the enum: any other type, null included, goes to the duration path.
		if (currentCost.getCostTypeInCity() == CostType.distance) {
			setupDistanceCostTypeInCity(currentCost);
		} else {
			setupDurationCostTypeInCity(currentCost);
		}
	}

	private void setupDistanceCostTypeInCity(final CurrentCost currentCost) {
		tvUnitDistanceOrTimeInCity.setText(R.string.tv_distance_header_in_km);

		tvMinCostInCity.setText(priceToText(currentCost.getMinCost()));

		// When no included distance is given it counts as zero, so the whole in-city distance
		// shows as excess.
		final BigDecimal minDistanceInCity = currentCost.isKmInMinCostPresent()
				? currentCost.getKmInMinCost().stripTrailingZeros()
				: BigDecimal.ZERO;

		tvKmOrMinInMinCostValueInCity.setText(distanceToText(minDistanceInCity));

		if (currentCost.isExtendedCostPresent()) {
			tvCostByDistanceOrTimeCaptionInCity.setText(R.string.tv_cost_by_km_caption);

			// Example: a total of 12.5 km with 3 km included shows 9.5. If the total is below the
			// included distance the result is negative.
			final BigDecimal distanceOverMinInCity =
					currentCost.getTotalDistanceInCity().subtract(minDistanceInCity);
			tvCostByDistanceOrTimeValueInCity.setText(distanceToText(distanceOverMinInCity));

			// Example: a distance cost of 350 with a minimum cost of 100 shows 250 as the excess
			// cost.
			final BigDecimal distanceCostOverMinInCity =
					currentCost.getCostByDistanceOrTimeCostInCity().subtract(currentCost.getMinCost());
			tvCostByDistanceOrTimeCostInCity.setText(priceToText(distanceCostOverMinInCity));
		} else {
			// Without extended cost the excess row is removed. This view was inflated in
			// createBlockView, so only this block changes.
			containerInCity.removeView(containerCostByDistanceOrTimeInCity);
		}

		tvTotalDistanceOrDurationInCity.setText(distanceToText(currentCost.getTotalDistanceInCity()));
		// The total shown is the distance cost itself, not the minimum plus the excess computed
		// above.
		tvTotalClearCostInCity.setText(priceToText(currentCost.getCostByDistanceOrTimeCostInCity()));
	}

	private void setupDurationCostTypeInCity(final CurrentCost currentCost) {
		tvUnitDistanceOrTimeInCity.setText(R.string.tv_time_header_in_min);

		tvMinCostInCity.setText(priceToText(currentCost.getMinCost()));
		// Times are whole seconds, and the included time defaults to 0.
		final int minTimeInCity = currentCost.isMinInMinCostPresent()
				? currentCost.getMinInMinCostInSeconds()
				: 0;

		tvKmOrMinInMinCostValueInCity
				.setText(DateTimeUtils.toHourMinuteSecondsInterval(minTimeInCity));

		if (currentCost.isExtendedCostPresent()) {
			tvCostByDistanceOrTimeCaptionInCity.setText(R.string.tv_cost_by_time_caption);

			// Example: 1500 s in city with 600 s included gives 900 s, which
			// toHourMinuteSecondsInterval then formats.
			final int timeOverMinInCity =
					currentCost.getTotalDurationInCity() - minTimeInCity;
			tvCostByDistanceOrTimeValueInCity
					.setText(DateTimeUtils.toHourMinuteSecondsInterval(timeOverMinInCity));

			final BigDecimal timeCostOverMinInCity =
					currentCost.getCostByDistanceOrTimeCostInCity().subtract(currentCost.getMinCost());
			tvCostByDistanceOrTimeCostInCity.setText(priceToText(timeCostOverMinInCity));
		} else {
			containerInCity.removeView(containerCostByDistanceOrTimeInCity);
		}

		tvTotalDistanceOrDurationInCity.setText(
				DateTimeUtils.toHourMinuteSecondsInterval(currentCost.getTotalDurationInCity()));
		tvTotalClearCostInCity.setText(priceToText(currentCost.getCostByDistanceOrTimeCostInCity()));
	}

	@Override
	protected int getBlockLayout() {
		// This layout must hold every id that findViews looks up.
		return R.layout.block_work_total_cost_details_1_in_city;
	}

}
