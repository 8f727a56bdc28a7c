/*
 * Shows the driver's active orders as swipeable rows in a RecyclerView owned by
 * State1OrdersActiveListFragment. onBindViewHolder fills each row from an Order and stores that
 * Order as the row's tag, so one shared click listener can open State2OrderBeforeAcceptFragment
 * for whichever order the row now shows. remove and addToTop change the caller's list in place and
 * notify the view. Rate updates come back through onUpdateClientRate, which finds the order by id
 * and rebinds its row.
 */
package mobi.prironix.driver.ui.adapter;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import mobi.prironix.common.model.location.TripPoint;
import mobi.prironix.common.model.logic.CurrencyUnit;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.storage.UnitsLocalStore;
import mobi.prironix.common.ui.adapter.SwipedRecycleViewTouchHelper;
import mobi.prironix.common.ui.view.UnitView;
import mobi.prironix.common.utils.DateTimeUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.PrironixApplication;
import mobi.prironix.driver.model.Constants;
import mobi.prironix.driver.model.Order;
import mobi.prironix.driver.model.logic.ClientRate;
import mobi.prironix.driver.ui.fragment.work.order.State1OrdersActiveListFragment;
import mobi.prironix.driver.ui.fragment.work.order.State2OrderBeforeAcceptFragment;
import mobi.prironix.driver.ui.listener.OnUpdateClientRateListener;
import mobi.prironix.driver.ui.view.ClientRateView;
import mobi.prironix.driver.utils.AppUtils;
import mobi.prironix.driver.utils.TestUtils;

public class OrderActiveAdapter extends RecyclerView.Adapter<OrderActiveAdapter.ViewHolder>
		implements OnUpdateClientRateListener
{
	/**
	 * Held by reference, not copied, so remove, addToTop and test-rate assignment change the
	 * caller's list too.
	 */
	@NonNull
	private final List<Order> items;
	@NonNull
	private final State1OrdersActiveListFragment fragment;
	@NonNull
	private final PrironixApplication prironixApplication;
	private final LayoutInflater layoutInflater;
	/**
	 * Read once from resources and used to format each order time.
	 */
	private final String createdTimePattern;
	/**
	 * Not used in binding; only forwarded to the detail fragment when a row is clicked.
	 */
	private final boolean testWorkflow;
	/**
	 * Read once in the constructor, so a later change to the stored national currency appears only
	 * in a new adapter.
	 */
	private final CurrencyUnit currency;

	public OrderActiveAdapter(@NonNull final State1OrdersActiveListFragment fragment,
			@NonNull final List<Order> items, final boolean testWorkflow)
	{
		this.items = items;
		this.fragment = fragment;
		// The fragment must be attached when this runs, and its application must be a
		// PrironixApplication.
		this.prironixApplication = (PrironixApplication) fragment.getActivity().getApplication();
		this.testWorkflow = testWorkflow;
		layoutInflater = LayoutInflater.from(prironixApplication);
		currency =
				LocalStoreFactory.getLocalStore(UnitsLocalStore.class).getNationalCurrency();
		createdTimePattern = prironixApplication.getString(R.string.pattern_medium_time);
	}

	@NonNull
	@Override
	public OrderActiveAdapter.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent,
			final int viewType)
	{
		// attachToRoot is false because RecyclerView attaches the row itself; parent only supplies
		// layout params.
		final View view = layoutInflater.inflate(R.layout.row_order_active_short_item,
				parent, false);
		// One listener serves every row; it depends on onBindViewHolder setting the tag before any
		// click.
		view.setOnClickListener(expandOrderListener);
		return new ViewHolder(prironixApplication, view);
	}

	@Override
	public void onBindViewHolder(@NonNull final ViewHolder holder, final int position)
	{
		final Order item = items.get(position);
		// Rebinding a recycled view replaces the tag, so a click always opens the order currently
		// shown.
		holder.itemView.setTag(item);

		holder.tvFrom.setText(item.getDeparture().getFullName());
		// tvTo1 - for initial any waypoint and in case there are only 1 waypoint
		holder.tvTime.setText(
				DateTimeUtils.toDateTime(item.getOrderTime()).toString(createdTimePattern));

		// Taximeter orders have no fixed cost: the cost is hidden, the icon shown, the first
		// destination line gets a fixed label, and price per km shows "-".
		if (item.isByTaximeterOrder())
		{
			holder.uvCost.setVisibility(View.GONE);
			holder.ivTaximeter.setVisibility(View.VISIBLE);
			holder.tvTo1.setText(R.string.order_by_taximeter);
			holder.uvPricePerKm.setUndefinedValue("-");
			holder.tvTo2.setVisibility(View.GONE);
			holder.ivTo2.setVisibility(View.GONE);
			holder.tvTo3.setVisibility(View.GONE);
			holder.ivTo3.setVisibility(View.GONE);
			holder.tvTo4.setVisibility(View.GONE);
			holder.ivTo4.setVisibility(View.GONE);
		} else
		{
			holder.ivTaximeter.setVisibility(View.GONE);
			// stripTrailingZeros drops padding zeros before display, e.g. 12.50 becomes 12.5.
			holder.uvCost.setValue(item.getCost().stripTrailingZeros(), currency);
			holder.uvCost.setVisibility(View.VISIBLE);

			// compareTo ignores scale, so both 0 and 0.00 count as zero, which BigDecimal.equals
			// would not do; with zero distance the whole cost fills the per-km slot.
			if(item.getDistance().compareTo(BigDecimal.ZERO)==0)
				holder.uvPricePerKm.setValue(item.getCost(), currency);
			else
				holder.uvPricePerKm.setValue(item.getPricePerKm(), currency);

			final List<TripPoint> tripPoints = item.getDestination().getItems();
			// Every case sets visibility on all optional destination rows because holders are
			// reused and may keep state from another order. Only counts 1 to 4 are handled; for
			// any other count the destination views are left as they were.
			switch (tripPoints.size())
			{
				case 1:
					holder.tvTo1.setText(tripPoints.get(0).getFullName());
					holder.tvTo2.setVisibility(View.GONE);
					holder.ivTo2.setVisibility(View.GONE);
					holder.tvTo3.setVisibility(View.GONE);
					holder.ivTo3.setVisibility(View.GONE);
					holder.tvTo4.setVisibility(View.GONE);
					holder.ivTo4.setVisibility(View.GONE);
					break;
				case 2:
					holder.tvTo1.setText(tripPoints.get(0).getFullName());
					holder.tvTo2.setText(tripPoints.get(1).getFullName());
					holder.tvTo2.setVisibility(View.VISIBLE);
					holder.ivTo2.setVisibility(View.VISIBLE);
					holder.tvTo3.setVisibility(View.GONE);
					holder.ivTo3.setVisibility(View.GONE);
					holder.tvTo4.setVisibility(View.GONE);
					holder.ivTo4.setVisibility(View.GONE);
					break;
				case 3:
					holder.tvTo1.setText(tripPoints.get(0).getFullName());
					holder.tvTo2.setText(tripPoints.get(1).getFullName());
					holder.tvTo3.setText(tripPoints.get(2).getFullName());
					holder.tvTo2.setVisibility(View.VISIBLE);
					holder.ivTo2.setVisibility(View.VISIBLE);
					holder.tvTo3.setVisibility(View.VISIBLE);
					holder.ivTo3.setVisibility(View.VISIBLE);
					holder.tvTo4.setVisibility(View.GONE);
					holder.ivTo4.setVisibility(View.GONE);
					break;
				case 4:
					holder.tvTo1.setText(tripPoints.get(0).getFullName());
					holder.tvTo2.setText(tripPoints.get(1).getFullName());
					holder.tvTo3.setText(tripPoints.get(2).getFullName());
					holder.tvTo4.setText(tripPoints.get(3).getFullName());
					holder.tvTo2.setVisibility(View.VISIBLE);
					holder.ivTo2.setVisibility(View.VISIBLE);
					holder.tvTo3.setVisibility(View.VISIBLE);
					holder.ivTo3.setVisibility(View.VISIBLE);
					holder.tvTo4.setVisibility(View.VISIBLE);
					holder.ivTo4.setVisibility(View.VISIBLE);
					break;
			}
		}
		// Commission is rounded to two places half-up, e.g. 3.145 becomes 3.15.
		if(item.isPaymentOrder())
		{
			holder.uvCommission.setValue(item.getCommission().setScale(2,
					RoundingMode.HALF_UP), currency);
			holder.uvCommission.setVisibility(View.VISIBLE);
			holder.tvCommission.setVisibility(View.VISIBLE);
		} else
		{
			holder.uvCommission.setVisibility(View.GONE);
			holder.tvCommission.setVisibility(View.GONE);
		}

		// The timer bar is reset to full on every bind; both max and progress use the same seconds
		// constant.
		holder.pbWaitingTimer.setMax(Constants.MAX_WAITING_FOR_DRIVER_ACCEPT_ORDER_INTERVAL_IN_SECONDS);
		holder.pbWaitingTimer.setProgress(Constants.MAX_WAITING_FOR_DRIVER_ACCEPT_ORDER_INTERVAL_IN_SECONDS);

		// Payment takes priority over concurrent; anything else gets the unpaid color. The same
		// color paints the indicator strip and the top container.
		final int indicatorColor;
		if (item.isPaymentOrder())
		{
			indicatorColor = prironixApplication.getResources().getColor(
					R.color.order_type_payment);
		} else if (item.isConcurrentOrderType())
			indicatorColor = prironixApplication.getResources().getColor(
					R.color.order_type_concurrent);
		else
			indicatorColor = prironixApplication.getResources().getColor(
					R.color.order_type_unpaid);

		holder.vIndicator.setBackgroundColor(indicatorColor);
		holder.topDataContainer.setBackgroundColor(indicatorColor);

		if (item.isNotesPresent())
		{
			// The notes text is inserted as a format argument into the order_notes string.
			holder.tvNotes.setText(fragment.getString(R.string.order_notes, item.getNotes()));
			holder.tvNotes.setVisibility(View.VISIBLE);
			holder.vNotesDiv.setVisibility(View.VISIBLE);
		} else
		{
			holder.tvNotes.setVisibility(View.GONE);
			holder.vNotesDiv.setVisibility(View.GONE);
		}

		// Reset on each bind so a recycled row does not keep the previous order's rate view.
		holder.crvClientRate.setVisibility(View.GONE);
		// For test order ids a rate is derived from the creator number, narrowed to int, and
		// stored on the Order itself before the rate view reads it.
		if (TestUtils.isTestIdOrder(item.getIdOrder()))
		{
			item.setClientRate(TestUtils.getTestClientRate(item.getCreator().intValue()));
		}

		if (item.isConcurrentOrderType() || item.isClientOrderType())
		{
			// The adapter is passed as listener so the rate view can report a loaded rate back
			// through onUpdateClientRate.
			holder.crvClientRate.setClientRate(item, OrderActiveAdapter.this);
		}

	}

	@Override
	public int getItemCount()
	{ return items.size(); }

	/**
	 * Throws IndexOutOfBoundsException for a position outside the list, per the List contract.
	 */
	@NonNull
	public Order get(final int position)
	{
		return items.get(position);
	}

	/**
	 * Removes from the shared list first, then notifies, so the item count already matches when
	 * RecyclerView reacts.
	 */
	public void remove(final int position)
	{
		items.remove(position);
		notifyItemRemoved(position);
	}

	/**
	 * Inserts the orders in their given order ahead of the existing ones; notifyDataSetChanged
	 * rebinds every row rather than animating an inserted range.
	 */
	public void addToTop(final List<Order> orders)
	{
		items.addAll(0, orders);
		notifyDataSetChanged();
	}

	/**
	 * Looks up each row's views once. The swipe interface lets the touch helper move the
	 * foreground and reveal one background per direction.
	 */
	public final static class ViewHolder extends RecyclerView.ViewHolder
			implements SwipedRecycleViewTouchHelper.SwippedViewHolder
	{

		public final ProgressBar pbWaitingTimer;
		public final ViewGroup leftContainer;
		public final ViewGroup topDataContainer;
		public final ViewGroup addressContainer;
		public final ClientRateView crvClientRate;

		private final TextView tvFrom;
		private final TextView tvTo1;
		private final TextView tvTo2;
		private final TextView tvTo3;
		private final TextView tvTo4;
		private final ImageView ivTo2;
		private final ImageView ivTo3;
		private final ImageView ivTo4;
		private final TextView tvTime;
		private final TextView tvNotes;
		private final View vNotesDiv;

		private final UnitView uvCost;
		private final UnitView uvCommission;
		private final TextView tvCommission;
		private final UnitView uvPricePerKm;
		private final View vIndicator;
		private final ImageView ivTaximeter;
		private final ViewGroup deleteViewBackground;
		private final ViewGroup acceptViewBackground;
		private final ViewGroup viewForeground;// view_foreground

		private ViewHolder(final PrironixApplication application, @NonNull View view)
		{
			super(view);
			leftContainer = view.findViewById(R.id.left_container);
			topDataContainer = view.findViewById(R.id.top_data_container);
			addressContainer = view.findViewById(R.id.address_container);
			crvClientRate = view.findViewById(R.id.crv_client_rate);

			vIndicator = view.findViewById(R.id.v_indicator);
			ivTaximeter = view.findViewById(R.id.iv_taximeter);
			uvCost = view.findViewById(R.id.uv_cost);
			uvCommission = view.findViewById(R.id.uv_commission);
			tvCommission = view.findViewById(R.id.tv_commission);
			uvPricePerKm = view.findViewById(R.id.uv_price_per_km);
			tvTime = view.findViewById(R.id.tv_date_time);
			pbWaitingTimer = view.findViewById(R.id.pb_waiting_timer);
			tvFrom = view.findViewById(R.id.tv_from);
			tvTo1 = view.findViewById(R.id.tv_to);
			ivTo2 = view.findViewById(R.id.iv_to_2);
			tvTo2 = view.findViewById(R.id.tv_to_2);
			ivTo3 = view.findViewById(R.id.iv_to_3);
			tvTo3 = view.findViewById(R.id.tv_to_3);
			ivTo4 = view.findViewById(R.id.iv_to_4);
			tvTo4 = view.findViewById(R.id.tv_to_4);

			// Typefaces are set once at creation because they do not depend on the bound order.
			AppUtils.setOswaldTypeface(uvCost, application, Typeface.BOLD);
			AppUtils.setOswaldTypeface(uvCommission, application, Typeface.NORMAL);
			vNotesDiv = view.findViewById(R.id.v_notes_div);
			tvNotes = view.findViewById(R.id.tv_notes);
			this.deleteViewBackground = view.findViewById(R.id.delete_view_background);
			this.acceptViewBackground = view.findViewById(R.id.accept_view_background);
			viewForeground = view.findViewById(R.id.view_foreground);// view_foreground
		}

		/**
		 * The layer the swipe helper moves during a swipe.
		 */
		@Override
		public View getForegroundView()
		{
			return viewForeground;
		}

		/**
		 * Revealed behind the foreground on a left swipe; getSwipeRightBackgroundView supplies the
		 * right-swipe counterpart.
		 */
		@Override
		public View getSwipeLeftBackgroundView()
		{
			return deleteViewBackground;
		}

		@Override
		public View getSwipeRightBackgroundView()
		{
			return acceptViewBackground;
		}
	}

	private final View.OnClickListener expandOrderListener = new View.OnClickListener()
	{
		@Override
		public void onClick(final View view)
		{
			// The tag is the Order set in onBindViewHolder for this row.
			final Order order =(Order)view.getTag();
			// Opens the detail screen through the fragment's main activity, passing the test flag
			// along with the order.
			fragment.getMainActivity().setCurrentFragment(State2OrderBeforeAcceptFragment.newInstance(testWorkflow,order));
		}
	};


	/**
	 * Linear search by order id that stops at the first match; if no order matches, nothing
	 * changes. notifyItemChanged makes onBindViewHolder run again, which hands the new rate to the
	 * row's rate view.
	 */
	@Override
	public void onUpdateClientRate(ClientRate clientRate, String idOrder)
	{

		for (int i = 0; i < items.size(); i++)
		{
			final Order item = items.get(i);
			if (item.getIdOrder().equals(idOrder))
			{
				item.setClientRate(clientRate);
				this.notifyItemChanged(i);
				break;
			}
		}
	}

	/**
	 * Calls onDestroy on the rate view before the holder is reused for another order.
	 */
	@Override
	public void onViewRecycled(@NonNull final ViewHolder holder)
	{
		holder.crvClientRate.onDestroy();

	}
}
