/*
 * Base for order-state screens. It labels and colours the tvOrderType header by order kind, or
 * marks a taximeter run that was not started from an order. A subclass must assign tvOrderType
 * before it calls either setupHeader.
 */
package mobi.prironix.driver.ui.fragment.work.order.base;

import android.support.annotation.NonNull;
import android.widget.TextView;

import mobi.prironix.common.ui.fragment.BaseDataLoaderFragment;
import mobi.prironix.common.utils.DateTimeUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.component.Taximeter;
import mobi.prironix.driver.model.Order;

public abstract class AbstractOrderStateFragment extends BaseDataLoaderFragment {

	protected TextView tvOrderType;

	protected final void setupHeader(@NonNull final Taximeter taximeter) {
		// A taximeter started from an order shows that order's header; any other run gets the
		// fixed taximeter label.
		if (taximeter.isCreatedFromOrder()) {
			setupHeader(taximeter.getOriginalOrder());
		} else {
			tvOrderType.setText(R.string.tv_order_type_by_taximeter);
			tvOrderType.setBackground(getResources().getDrawable(R.drawable.background_order_header_taximeter));
		}
	}

	@SuppressWarnings("deprecation")
	protected final void setupHeader(@NonNull final Order order) {
		final String format = getString(R.string.pattern_medium_time);
		// The time pattern comes from resources, and the formatted order time fills each of the
		// three label strings.
		final String orderTime = DateTimeUtils.toDateTime(order.getOrderTime()).toString(format);

		// Payment is checked first, so an order that is both payment and concurrent gets the
		// payment header.
		if (order.isPaymentOrder()) {
			tvOrderType.setText(getString(R.string.tv_order_type_payment, orderTime));
			tvOrderType.setBackground(getResources().getDrawable(R.drawable.background_order_header_payment));

		} else if (order.isConcurrentOrderType()) {
			tvOrderType.setText(getString(R.string.tv_order_type_concurrent, orderTime));
			tvOrderType.setBackground(getResources().getDrawable(R.drawable.background_order_header_concurrent));

		} else {
			tvOrderType.setText(getString(R.string.tv_order_type_unpaid, orderTime));
			tvOrderType.setBackground(getResources().getDrawable(R.drawable.background_order_header_unpaid));
		}
	}

}
