/*
 * Binds a list of past trip records to rows of a RecyclerView, showing start date and time, cost,
 * duration, distance, the departure point and up to four destination points per row. The
 * constructor reads the currency, distance unit and date and time patterns once, and
 * onBindViewHolder reuses them for every row. Two shared click listeners find the clicked row's
 * record through the view tag that setOnClickListener writes on each bind. The remove and restore
 * methods change the backing list first and then notify the adapter, and the ViewHolder exposes a
 * foreground view for swipe handling.
 */
package mobi.prironix.driver.ui.adapter;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mobi.prironix.common.model.Unit;
import mobi.prironix.common.model.location.TripPoint;
import mobi.prironix.common.model.logic.CurrencyUnit;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.storage.UnitsLocalStore;
import mobi.prironix.common.ui.adapter.SwipedRecycleViewTouchHelper;
import mobi.prironix.common.ui.view.UnitView;
import mobi.prironix.common.utils.DateTimeUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.PrironixApplication;
import mobi.prironix.driver.model.repository.OrderHistoryDetails;
import mobi.prironix.driver.ui.activity.ShowDataActivity;
import mobi.prironix.driver.utils.AppUtils;

import org.joda.time.LocalDateTime;

/**
 * The adapter does not copy the list passed in, so it reads and mutates that same list; changes
 * made to it elsewhere reach the adapter only if the caller also sends the matching notify call.
 */
public class OrderHistoryDetailsAdapter extends RecyclerView.Adapter<OrderHistoryDetailsAdapter.ViewHolder> {

    private final List<OrderHistoryDetails> orderHistoryItems;
    private final Fragment fragment;
    private final LayoutInflater layoutInflater;
    private final PrironixApplication prironixApplication;
    /**
     * Currency and distance unit are read from UnitsLocalStore once at construction, so a unit
     * change after that shows only in a newly created adapter.
     */
    private final CurrencyUnit currency;
    private final Unit distanceUnit;
    /**
     * Patterns are in the form that Joda LocalDateTime.toString(String) accepts, taken from string
     * resources so that each locale can set its own.
     */
    private final String createdDatePattern;
    private final String createdTimePattern;

    /**
     * One listener instance serves every row; the record comes from the clicked view's tag instead
     * of a captured field, which is why setOnClickListener must run on every bind.
     */
    private final View.OnClickListener openMapListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final OrderHistoryDetails orderHistoryDetails = (OrderHistoryDetails) view.getTag();
            ShowDataActivity.showLocationOnMap(fragment, view, orderHistoryDetails);
        }
    };

    /**
     * Passes only the record's current cost to ShowDataActivity.showTotalCostDetails, together
     * with the fragment and the clicked view.
     */
    private final View.OnClickListener showCurrentCostDetailsListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final OrderHistoryDetails orderHistoryDetails = (OrderHistoryDetails) view.getTag();
            ShowDataActivity.showTotalCostDetails(fragment, view, orderHistoryDetails.getCurrentCost());
        }
    };

    /**
     * The fragment must be attached when the adapter is built, because getActivity() is
     * dereferenced at once to reach the PrironixApplication.
     */
    public OrderHistoryDetailsAdapter(@NonNull final Fragment fragment,
                                      @NonNull final List<OrderHistoryDetails> orderHistoryItems) {
        this.orderHistoryItems = orderHistoryItems;
        this.fragment = fragment;
        this.prironixApplication = (PrironixApplication) fragment.getActivity().getApplication();
        // The inflater is built from the application context, not the activity, so inflated rows
        // use the application's theme.
        this.layoutInflater = LayoutInflater.from(prironixApplication);

        final UnitsLocalStore storage = LocalStoreFactory.getLocalStore(UnitsLocalStore.class);
        this.currency = storage.getNationalCurrency();
        this.distanceUnit = storage.getDistanceUnit();

        this.createdDatePattern = prironixApplication.getString(R.string.pattern_medium_date);
        this.createdTimePattern = prironixApplication.getString(R.string.pattern_medium_time);
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still lets the row's layout params resolve against it.
        final View view = layoutInflater.inflate(R.layout.row_order_history_detail_item, parent, false);
        return new ViewHolder(prironixApplication, view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final OrderHistoryDetails orderHistoryDetails = orderHistoryItems.get(position);

        // The record's start time is converted once and then formatted twice, first with the date
        // pattern and then with the time pattern.
        final LocalDateTime startTime = DateTimeUtils.toDateTime(orderHistoryDetails.getStartUnixTime());

        holder.tvDate.setText(startTime.toString(createdDatePattern));
        holder.tvTime.setText(startTime.toString(createdTimePattern));

        // stripTrailingZeros drops zeros after the decimal point before display, so a cost of
        // 12.50 is passed to the UnitView as 12.5.
        holder.uvCost.setValue(orderHistoryDetails.getCost().stripTrailingZeros(), currency);
        holder.tvDuration.setText(DateTimeUtils.toHourMinuteSecondsInterval(orderHistoryDetails.getDuration()));
        holder.uvDistance.setValue(orderHistoryDetails.getDistance(), distanceUnit);

        // A point with no name gets a generic departure caption, so the "A" row is never left
        // empty.
        if (orderHistoryDetails.getDeparture().isNamePresent()) {
            holder.tvFrom.setText(prironixApplication.getString(R.string.point_a_template,
                    orderHistoryDetails.getDeparture().getFullName()));
        } else {
            holder.tvFrom.setText(prironixApplication.getString(R.string.point_a_template,
                    prironixApplication.getString(R.string.departure_point_caption)));
        }

        // The destination rows have fixed slots: tvTo1 with the B template, tvTo2 with C, tvTo3
        // with D and tvTo4 with E. Only list sizes one through four are matched below, and each
        // case fills one slot per point in list order.
        if (!orderHistoryDetails.getDestination().getItems().isEmpty()) {
            final List<TripPoint> destinationPoints = orderHistoryDetails.getDestination().getItems();
            switch (destinationPoints.size()) {
                case 1: {
                    final TripPoint firstDestinationPoint = destinationPoints.get(0);
                    if (firstDestinationPoint.isNamePresent()) {
                        holder.tvTo1.setText(prironixApplication.getString(R.string.point_b_template,
                                firstDestinationPoint.getFullName()));
                    } else {
                        holder.tvTo1.setText(prironixApplication.getString(R.string.point_b_template,
                                prironixApplication.getString(R.string.destination_point_caption)));
                    }
                    // Holders are recycled, so every branch sets the visibility of all of rows 2
                    // to 4. Without these lines a holder last bound to a four-stop trip would
                    // still show three extra rows when reused for a one-stop trip.
                    holder.tvTo2.setVisibility(View.GONE);
                    holder.ivTo2.setVisibility(View.GONE);
                    holder.tvTo3.setVisibility(View.GONE);
                    holder.ivTo3.setVisibility(View.GONE);
                    holder.tvTo4.setVisibility(View.GONE);
                    holder.ivTo4.setVisibility(View.GONE);
                    break;
                }
                case 2: {

                    final TripPoint firstDestinationPoint = destinationPoints.get(0);
                    if (firstDestinationPoint.isNamePresent()) {
                        holder.tvTo1.setText(prironixApplication.getString(R.string.point_b_template,
                                firstDestinationPoint.getFullName()));
                    } else {
                        holder.tvTo1.setText(prironixApplication.getString(R.string.point_b_template,
                                prironixApplication.getString(R.string.destination_point_caption)));
                    }

                    final TripPoint secondDestinationPoint = destinationPoints.get(1);
                    if (secondDestinationPoint.isNamePresent()) {
                        holder.tvTo2.setText(prironixApplication.getString(R.string.point_c_template,
                                secondDestinationPoint.getFullName()));
                    } else {
                        holder.tvTo2.setText(prironixApplication.getString(R.string.point_c_template,
                                prironixApplication.getString(R.string.destination_point_caption)));
                    }

                    // Two stops: row 2 and its icon are shown, rows 3 and 4 are hidden.
                    holder.tvTo2.setVisibility(View.VISIBLE);
                    holder.ivTo2.setVisibility(View.VISIBLE);
                    holder.tvTo3.setVisibility(View.GONE);
                    holder.ivTo3.setVisibility(View.GONE);
                    holder.tvTo4.setVisibility(View.GONE);
                    holder.ivTo4.setVisibility(View.GONE);

                    break;
                }
                case 3: {

                    final TripPoint firstDestinationPoint = destinationPoints.get(0);
                    if (firstDestinationPoint.isNamePresent()) {
                        holder.tvTo1.setText(prironixApplication.getString(R.string.point_b_template,
                                firstDestinationPoint.getFullName()));
                    } else {
                        holder.tvTo1.setText(prironixApplication.getString(R.string.point_b_template,
                                prironixApplication.getString(R.string.destination_point_caption)));
                    }

                    final TripPoint secondDestinationPoint = destinationPoints.get(1);
                    if (secondDestinationPoint.isNamePresent()) {
                        holder.tvTo2.setText(prironixApplication.getString(R.string.point_c_template,
                                secondDestinationPoint.getFullName()));
                    } else {
                        holder.tvTo2.setText(prironixApplication.getString(R.string.point_c_template,
                                prironixApplication.getString(R.string.destination_point_caption)));
                    }

                    final TripPoint thirdDestinationPoint = destinationPoints.get(2);
                    if (thirdDestinationPoint.isNamePresent()) {
                        holder.tvTo3.setText(prironixApplication.getString(R.string.point_d_template,
                                thirdDestinationPoint.getFullName()));
                    } else {
                        holder.tvTo3.setText(prironixApplication.getString(R.string.point_d_template,
                                prironixApplication.getString(R.string.destination_point_caption)));
                    }

                    // Three stops: rows 2 and 3 are shown and row 4 is hidden.
                    holder.tvTo2.setVisibility(View.VISIBLE);
                    holder.ivTo2.setVisibility(View.VISIBLE);
                    holder.tvTo3.setVisibility(View.VISIBLE);
                    holder.ivTo3.setVisibility(View.VISIBLE);
                    holder.tvTo4.setVisibility(View.GONE);
                    holder.ivTo4.setVisibility(View.GONE);

                    break;
                }
                case 4: {
                    final TripPoint firstDestinationPoint = destinationPoints.get(0);
                    if (firstDestinationPoint.isNamePresent()) {
                        holder.tvTo1.setText(prironixApplication.getString(R.string.point_b_template,
                                firstDestinationPoint.getFullName()));
                    } else {
                        holder.tvTo1.setText(prironixApplication.getString(R.string.point_b_template,
                                prironixApplication.getString(R.string.destination_point_caption)));
                    }

                    final TripPoint secondDestinationPoint = destinationPoints.get(1);
                    if (secondDestinationPoint.isNamePresent()) {
                        holder.tvTo2.setText(prironixApplication.getString(R.string.point_c_template,
                                secondDestinationPoint.getFullName()));
                    } else {
                        holder.tvTo2.setText(prironixApplication.getString(R.string.point_c_template,
                                prironixApplication.getString(R.string.destination_point_caption)));
                    }

                    final TripPoint thirdDestinationPoint = destinationPoints.get(2);
                    if (thirdDestinationPoint.isNamePresent()) {
                        holder.tvTo3.setText(prironixApplication.getString(R.string.point_d_template,
                                thirdDestinationPoint.getFullName()));
                    } else {
                        holder.tvTo3.setText(prironixApplication.getString(R.string.point_d_template,
                                prironixApplication.getString(R.string.destination_point_caption)));
                    }

                    final TripPoint fourthDestinationPoint = destinationPoints.get(3);
                    if (fourthDestinationPoint.isNamePresent()) {
                        holder.tvTo4.setText(prironixApplication.getString(R.string.point_e_template,
                                fourthDestinationPoint.getFullName()));
                    } else {
                        holder.tvTo4.setText(prironixApplication.getString(R.string.point_e_template,
                                prironixApplication.getString(R.string.destination_point_caption)));
                    }

                    // Four stops fill every slot, so all three optional rows and their icons are
                    // shown.
                    holder.tvTo2.setVisibility(View.VISIBLE);
                    holder.ivTo2.setVisibility(View.VISIBLE);
                    holder.tvTo3.setVisibility(View.VISIBLE);
                    holder.ivTo3.setVisibility(View.VISIBLE);
                    holder.tvTo4.setVisibility(View.VISIBLE);
                    holder.ivTo4.setVisibility(View.VISIBLE);

                    break;
                }
                // Sizes above four match no case, and this branch sets no text or visibility.
                default:
            }
        } else {
            // An empty destination list still shows the "B" row, with the generic destination
            // caption, and hides every optional row, the same layout as the one-stop case.
            holder.tvTo1.setText(prironixApplication.getString(R.string.point_b_template,
                    prironixApplication.getString(R.string.destination_point_caption)));
            holder.tvTo2.setVisibility(View.GONE);
            holder.ivTo2.setVisibility(View.GONE);
            holder.tvTo3.setVisibility(View.GONE);
            holder.ivTo3.setVisibility(View.GONE);
            holder.tvTo4.setVisibility(View.GONE);
            holder.ivTo4.setVisibility(View.GONE);
        }

        // Cost, duration and distance all open the same cost details screen, and each view gets
        // this row's record as its tag.
        setOnClickListener(holder.uvCost, orderHistoryDetails, showCurrentCostDetailsListener);
        setOnClickListener(holder.tvDuration, orderHistoryDetails, showCurrentCostDetailsListener);
        setOnClickListener(holder.uvDistance, orderHistoryDetails, showCurrentCostDetailsListener);
        // A tap anywhere in the address block opens the map for the whole record, not for one
        // point.
        setOnClickListener(holder.addressContainer, orderHistoryDetails, openMapListener);
    }

    @Override
    public int getItemCount() {
        return orderHistoryItems.size();
    }

    /**
     * Index access straight on the backing list; an index outside 0 to size-1 throws from
     * List.get.
     */
    @NonNull
    public OrderHistoryDetails get(int position) {
        return orderHistoryItems.get(position);
    }

    /**
     * Returns the removed record so that a caller can later restore it with restoreIfNotFound at
     * the same position.
     */
    @Nullable
    public OrderHistoryDetails remove(int position) {
        final OrderHistoryDetails orderHistoryDetails = orderHistoryItems.remove(position);
        // The list is changed before notifyItemRemoved, so when RecyclerView asks for the count
        // again it already sees the smaller size.
        notifyItemRemoved(position);
        return orderHistoryDetails;
    }

    /**
     * Finds the record by equals, so a different instance that is equal still matches; only the
     * first match is removed, and a record not in the list is ignored.
     */
    public void removeIfExists(@NonNull final OrderHistoryDetails orderHistoryDetails) {
        final int index = orderHistoryItems.indexOf(orderHistoryDetails);
        if (index > -1) {
            remove(index);
        }
    }


    /**
     * Reinserts a record, such as one removed by a swipe, unless an equal record is already
     * present, which stops duplicates when this is called twice. For example, after removing index
     * 1 from three items, restoring at 1 puts the record back between the other two.
     */
    public void restoreIfNotFound(@NonNull final OrderHistoryDetails orderHistoryDetails, int position) {
        if (!orderHistoryItems.contains(orderHistoryDetails)) {
            // The position must be between 0 and the current size, or List.add throws; it is not
            // clamped here.
            orderHistoryItems.add(position, orderHistoryDetails);
            notifyItemInserted(position);
        }
    }

    /**
     * Writes the tag before attaching the listener. Both are replaced on every bind, so a recycled
     * view never keeps the record of an earlier row.
     */
    private void setOnClickListener(View view, OrderHistoryDetails orderHistoryDetails, View.OnClickListener listener) {
        view.setTag(orderHistoryDetails);
        view.setOnClickListener(listener);
    }

    /**
     * Looks up all child views once at creation so that binding does no view searches. It
     * implements the swipe interface by returning the foreground layer.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder
            implements SwipedRecycleViewTouchHelper.SwippedViewHolder {

        public final UnitView uvCost;
        private final TextView tvDate;
        private final TextView tvTime;
        private final TextView tvDuration;
        private final UnitView uvDistance;
        public final ViewGroup addressContainer;
        private final TextView tvFrom;
        private final TextView tvTo1;
        private final ImageView ivTo2;
        private final TextView tvTo2;
        private final ImageView ivTo3;
        private final TextView tvTo3;
        private final ImageView ivTo4;
        private final TextView tvTo4;
        private final ViewGroup viewForeground;

        /**
         * Private, so holders are created only by onCreateViewHolder. The app is needed here only
         * to load the typeface.
         */
        private ViewHolder(final PrironixApplication app, final View itemView) {
            super(itemView);
            this.uvCost = (UnitView) itemView.findViewById(R.id.uv_cost);
            this.tvDate = (TextView) itemView.findViewById(R.id.tv_date);
            this.tvTime = (TextView) itemView.findViewById(R.id.tv_date_time);
            this.tvDuration = (TextView) itemView.findViewById(R.id.tv_duration);
            this.uvDistance = (UnitView) itemView.findViewById(R.id.uv_distance);
            this.addressContainer = (ViewGroup) itemView.findViewById(R.id.address_container);
            this.tvFrom = (TextView) itemView.findViewById(R.id.tv_from);
            // The first destination row uses the id tv_to with no number suffix, unlike rows 2 to
            // 4.
            this.tvTo1 = (TextView) itemView.findViewById(R.id.tv_to);
            this.ivTo2 = (ImageView) itemView.findViewById(R.id.iv_to_2);
            this.tvTo2 = (TextView) itemView.findViewById(R.id.tv_to_2);
            this.ivTo3 = (ImageView) itemView.findViewById(R.id.iv_to_3);
            this.tvTo3 = (TextView) itemView.findViewById(R.id.tv_to_3);
            this.ivTo4 = (ImageView) itemView.findViewById(R.id.iv_to_4);
            this.tvTo4 = (TextView) itemView.findViewById(R.id.tv_to_4);

            // The typeface is set once per holder, not per bind, because it never changes between
            // the records a holder shows.
            AppUtils.setOswaldTypeface(uvCost, app, Typeface.BOLD);
            AppUtils.setOswaldTypeface(tvDuration, app, Typeface.NORMAL);
            AppUtils.setOswaldTypeface(uvDistance, app, Typeface.NORMAL);

            // If R.id.view_foreground is not in the row layout, this field is null and
            // getForegroundView returns null.
            this.viewForeground = (ViewGroup) itemView.findViewById(R.id.view_foreground);
        }

        /**
         * The swipe helper calls this to find the row layer it moves; the rest of itemView stays
         * in place beneath it.
         */
        @Override
        public View getForegroundView() {
            return viewForeground;
        }
    }
}
