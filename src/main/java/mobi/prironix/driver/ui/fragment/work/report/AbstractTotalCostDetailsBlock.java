/*
 * Template for one block of the total-cost breakdown. createBlockView inflates the subclass's
 * layout and then calls findViews, setupUI and setupData in that order, so setupData can use views
 * that are already found and styled. Shared helpers format money to two decimals and distance in
 * the user's chosen unit. They also set the bold or normal font and build and insert service-cost
 * rows. shouldBlockBeShown is not called here; the code that creates the blocks has to ask it.
 */
package mobi.prironix.driver.ui.fragment.work.report;

import android.graphics.Typeface;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

import mobi.prironix.common.model.order.CurrentCost;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.storage.UnitsLocalStore;
import mobi.prironix.common.utils.FormatUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.PrironixApplication;
import mobi.prironix.driver.utils.AppUtils;

abstract class AbstractTotalCostDetailsBlock {

	final UnitsLocalStore unitsLocalStore = LocalStoreFactory.getLocalStore(UnitsLocalStore.class);

	private final LayoutInflater inflater;
	final PrironixApplication prironixApplication;

	AbstractTotalCostDetailsBlock(
			final LayoutInflater inflater,
			final PrironixApplication prironixApplication
	) {
		this.inflater = inflater;
		this.prironixApplication = prironixApplication;
	}

	@NonNull
	final View createBlockView(@NonNull final CurrentCost currentCost) {
		// Inflated with no parent; the caller attaches the returned view.
		final View view = inflater.inflate(getBlockLayout(), null);
		findViews(view);
		setupUI();
		setupData(currentCost);
		return view;
	}

	final String priceToText(@NonNull final BigDecimal cost) {
		// HALF_UP to two places: 12.345 gives 12.35, and 7 gives 7.00, before formatting.
		return FormatUtils.format(cost.setScale(2, RoundingMode.HALF_UP), prironixApplication);
	}

	final String distanceToText(@NonNull final BigDecimal distance) {
		// Converted into the stored distance unit, rounded to three places, then trailing zeros
		// are dropped: a value of 2.50049 becomes 2.500, then 2.5.
		final BigDecimal convertedValue = unitsLocalStore.getDistanceUnit()
				.getValue(distance)
				.setScale(3, RoundingMode.HALF_UP)
				.stripTrailingZeros();
		return FormatUtils.format(convertedValue, prironixApplication);
	}

	final void setBold(@NonNull final TextView textView) {
		AppUtils.setOswaldTypeface(textView, prironixApplication, Typeface.BOLD);
	}

	final void setNormal(@NonNull final TextView textView) {
		AppUtils.setOswaldTypeface(textView, prironixApplication, Typeface.NORMAL);
	}

	final void insertTableRow(
			@NonNull final TableLayout tableLayout,
			@NonNull final TableRow tableRow,
			@NonNull final TableRow nextRow
	) {
		// The row goes in at nextRow's index, which puts it before nextRow. If nextRow is not a
		// child, nothing is added.
		for (int i = 0; i < tableLayout.getChildCount(); ++i) {
			if (tableLayout.getChildAt(i) == nextRow) {
				tableLayout.addView(tableRow, i);
				return;
			}
		}
	}

	@NonNull
	final TableRow inflateRow() {
		// Inflated with no parent. The ViewHolder is stored as the tag so a caller can later reach
		// the caption, value and cost views through getTag.
		final TableRow tableRow =
				(TableRow) inflater.inflate(R.layout.row_table_service_cost, null);
		final ViewHolder viewHolder = new ViewHolder(tableRow);
		tableRow.setTag(viewHolder);

		setNormal(viewHolder.value);
		setNormal(viewHolder.cost);

		return tableRow;
	}


	abstract boolean shouldBlockBeShown(@NonNull CurrentCost currentCost);

	abstract void findViews(@NonNull View view);

	abstract void setupUI();

	abstract void setupData(@NonNull final CurrentCost currentCost);

	@LayoutRes
	abstract int getBlockLayout();

	static final class ViewHolder {

		final TextView caption;
		final TextView value;
		final TextView cost;

		/**
		 * The row layout must contain all three ids, or the casts and later calls fail.
		 */
		private ViewHolder(final View rootView) {
			caption = (TextView) rootView.findViewById(R.id.tv_caption);
			value = (TextView) rootView.findViewById(R.id.tv_value);
			cost = (TextView) rootView.findViewById(R.id.tv_cost);
		}

	}

}
