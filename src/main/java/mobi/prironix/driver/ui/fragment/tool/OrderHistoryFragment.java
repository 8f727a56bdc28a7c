/*
 * Loads the driver's order history for the last stored work session and lists it, with
 * swipe-to-delete behind a confirmation dialog. onActivityCreated shows progress and posts a load
 * event. An ASYNC EventBus handler reads the session end and the matching orders, then posts a
 * result event that a MAIN_ORDERED handler draws. A swipe removes the row from the adapter at once
 * and keeps its position and item in the dialog extras. Confirming posts an async delete against
 * the repository, and cancelling puts the row back. The help action builds a tap-target tour on
 * the first visible row.
 */
package mobi.prironix.driver.ui.fragment.tool;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import mobi.prironix.common.event.AbstractModelEvent;
import mobi.prironix.common.ui.adapter.SwipedRecycleViewTouchHelper;
import mobi.prironix.common.ui.dialog.ConfirmDialog;
import mobi.prironix.common.ui.fragment.BaseDataLoaderFragment;
import mobi.prironix.common.ui.listener.HelpClickListener;
import mobi.prironix.common.utils.CrashlyticsUtils;
import mobi.prironix.common.utils.DateTimeUtils;
import mobi.prironix.common.utils.LogUtils;
import mobi.prironix.common.utils.SnackbarUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.model.repository.OrderHistoryDetails;
import mobi.prironix.driver.repository.RepositoryFactory;
import mobi.prironix.driver.storage.WorkLocalStore;
import mobi.prironix.driver.ui.adapter.OrderHistoryDetailsAdapter;
import mobi.prironix.driver.utils.TapTargetPromptUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.LocalDateTime;

public class OrderHistoryFragment extends BaseDataLoaderFragment implements SwipedRecycleViewTouchHelper.RecyclerItemTouchHelperListener, ConfirmDialog.ConfirmDialogClickListener, HelpClickListener {

    /**
     * Bundle keys for the swiped row's adapter position and the row object. The confirm dialog
     * carries them and hands them back to the button callbacks.
     */
    private static final String INDEX = "a";

    private static final String ITEM = "b";

    /**
     * Dialog tag. Both dialog callbacks ignore any dialog whose tag differs, so other confirm
     * dialogs shown from this fragment do not touch the list.
     */
    private static final String CONFIRM_DIALOG_ID = OrderHistoryFragment.class.getSimpleName() + "1";

    private TextView tvSessionHeader;

    private RecyclerView recyclerView;

    private ViewGroup emptyContainer;

    public static OrderHistoryFragment newInstance() {
        return new OrderHistoryFragment();
    }

    @Override
    protected void findViews(final View container) {
        tvSessionHeader = container.findViewById(R.id.tv_session_header);
        recyclerView = container.findViewById(R.id.recycler_view);
        emptyContainer = container.findViewById(R.id.empty_container);
    }

    @Override
    protected void customizeFragment(final boolean recreated, @NonNull final Bundle savedInstanceState) {
        // Registration must happen before onActivityCreated posts the load event, or the handlers
        // below would not receive it.
        eventBus.register(this);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // No drag directions and left swipe only; SwipedRecycleViewTouchHelper reports swipes back
        // to onSwiped here.
        ItemTouchHelper.Callback itemTouchHelperCallback = new SwipedRecycleViewTouchHelper(
                0,
                ItemTouchHelper.LEFT,
                this);
        new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(recyclerView);
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The progress shown here stays up until the result event on the main thread calls
        // hideLoading, or until the error path handles it.
        startInitLoading(getString(R.string.progress_start_order_history_loading));
        eventBus.post(new LoadDataFromDBEvent());
    }

    /**
     * Runs on an EventBus background thread so the store and repository reads stay off the UI
     * thread. Any Throwable is turned into a failed result event rather than crashing that thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(final LoadDataFromDBEvent event) {
        try {
            final WorkLocalStore workLocalStore = getLocalStore(WorkLocalStore.class);
            final String isoWorkSession = workLocalStore.getEndSessionAsISO8601String();
            // With no stored session end there is nothing to query, so a null header and an empty
            // list are sent. The header is then hidden and the empty view shown.
            if (isoWorkSession == null) {
                eventBus.post(new DisplayResultsEvent(null, Collections.emptyList()));
            } else {
                final String workSession = buildWorkSession(isoWorkSession);
                final List<OrderHistoryDetails> orderHistories = RepositoryFactory.createOrderHistoryRepository(getContext())
                        .getOrderHistoryDetails(isoWorkSession);
                eventBus.post(new DisplayResultsEvent(workSession, orderHistories));
            }
        } catch (Throwable trw) {
            eventBus.post(new DisplayResultsEvent(trw));
        }
    }

    /**
     * Builds the header as a range of one day back to the session end, for example "T minus 1 day
     * - T", with both ends formatted by the localized pattern resource in the fragment locale.
     */
    private String buildWorkSession(final String isoWorkSession) {
        final Locale locale = getLocale();
        final String pattern = getString(R.string.pattern_medium_end_session);
        final LocalDateTime endSessionTime = DateTimeUtils.toDateTime(isoWorkSession);
        return String.format(
                "%s - %s",
                endSessionTime.minusDays(1).toString(pattern, locale),
                endSessionTime.toString(pattern, locale));
    }

    /**
     * MAIN_ORDERED keeps view updates on the UI thread and in post order. On failure the loading
     * state is left to processInternalError with the report error message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(final DisplayResultsEvent event) {
        if (event.isSuccess()) {
            hideLoading();

            if (event.getModel().workSession == null) {
                tvSessionHeader.setVisibility(View.GONE);
            } else {
                tvSessionHeader.setText(event.getModel().workSession);
                tvSessionHeader.setVisibility(View.VISIBLE);
            }
            displayOrderDetails(event.getModel().orderHistoryDetails);
        } else {
            processInternalError(R.string.error_creation_report, event);
        }
    }

    private void displayOrderDetails(final List<OrderHistoryDetails> orderHistoryDetailsList) {
        // The adapter is set only for a non-empty list. When the list is empty the RecyclerView is
        // hidden and keeps no adapter from this call.
        if (! orderHistoryDetailsList.isEmpty()) {
            recyclerView.setAdapter(new OrderHistoryDetailsAdapter(this, orderHistoryDetailsList));
        }
        updateEmptyView(orderHistoryDetailsList.isEmpty());
    }

    private void updateEmptyView(boolean empty) {
        if (empty) {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The row leaves the adapter before the user decides. Its position and the item are saved so
     * cancel can reinsert it at the same place and confirm can delete that exact item.
     */
    @Override
    public void onSwiped(final RecyclerView.ViewHolder viewHolder, final int direction, final int position) {
        final OrderHistoryDetailsAdapter adapter = (OrderHistoryDetailsAdapter) recyclerView.getAdapter();
        final OrderHistoryDetails orderHistoryDetails = adapter.remove(position);

        final Bundle extras = new Bundle();
        extras.putInt(INDEX, position);
        extras.putParcelable(ITEM, orderHistoryDetails);
        ConfirmDialog.show(this,
                CONFIRM_DIALOG_ID,
                getString(R.string.order_removing_title),
                getString(R.string.order_removing_message),
                R.string.btn_delete,
                extras);
    }

    @Override
    public void onConfirmDialogOkButtonClicked(@NonNull final String dialogTag, @NonNull final Bundle extras) {
        // removeIfExists covers the row already being gone after the swipe. The database delete is
        // posted to the async handler, and the empty view appears once the last row is deleted.
        if (CONFIRM_DIALOG_ID.equals(dialogTag)) {
            final OrderHistoryDetailsAdapter adapter = (OrderHistoryDetailsAdapter) recyclerView.getAdapter();
            final OrderHistoryDetails orderHistoryDetails = extras.getParcelable(ITEM);
            adapter.removeIfExists(orderHistoryDetails);
            eventBus.post(new RemoveOrderHistoryDetailsEvent(orderHistoryDetails));

            if (adapter.getItemCount() == 0) {
                updateEmptyView(true);
            }
        }
    }

    @Override
    public void onConfirmDialogCancelButtonClicked(@NonNull final String dialogTag, @NonNull final Bundle extras) {
        if (CONFIRM_DIALOG_ID.equals(dialogTag)) {
            final OrderHistoryDetailsAdapter adapter = (OrderHistoryDetailsAdapter) recyclerView.getAdapter();
            // A missing index reads as -1; restoreIfNotFound gets it along with the saved item and
            // reinserts the row only if the adapter lacks it.
            int index = extras.getInt(INDEX, -1);
            adapter.restoreIfNotFound(extras.getParcelable(ITEM), index);
        }
    }

    /**
     * Deletes from the repository off the UI thread. The result is only logged and failures are
     * reported as non-fatal, so the list is not rolled back if the delete fails.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(final RemoveOrderHistoryDetailsEvent event) {
        try {
            final boolean removed = RepositoryFactory.createOrderHistoryRepository(getContext())
                    .remove(event.orderHistoryDetails);
            LogUtils.LOGI(TAG, "Order with id = %s was %s", event.orderHistoryDetails.getId(), removed ? "removed" : "not removed");
        } catch (Throwable trw) {
            CrashlyticsUtils.logNonFatalException(trw);
        }
    }

    @Override
    public void onHelpClicked() {
        // Help is refused during loading or after a load error because the rows it points at may
        // not exist.
        if (isDataLoadingError() || isProgress()) {
            SnackbarUtils.showShortSnackbar(getContainer(), R.string.help_not_available);
        } else if (recyclerView.getChildCount() > 0){
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(0,0);
            new Handler().postDelayed(() -> {
                // The delay can outlive the fragment, so state and views are checked again before
                // any prompt is built.
                if (isFragmentStateValid() && recyclerView != null && recyclerView.getChildCount() > 0) {
                    final View view = recyclerView.getChildAt(0);
                    if (view != null) {
                        final OrderHistoryDetailsAdapter.ViewHolder viewHolder = (OrderHistoryDetailsAdapter.ViewHolder) recyclerView.getChildViewHolder(view);
                        FragmentActivity activity = getActivity();
                        // Four prompts in order: the whole row twice (order info, then swipe
                        // removal), then the cost view and the address block of that row's
                        // ViewHolder.
                        createTapTargetSequence()
                                .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, view, R.string.help_order_history_order_title, R.string.help_order_history_order_description))
                                .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, view, R.string.help_order_history_order_remove_title, R.string.help_order_history_order_remove_description))
                                .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, viewHolder.uvCost, R.string.help_order_history_cost_report_title, R.string.help_order_history_cost_report_description))
                                .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, viewHolder.addressContainer, R.string.help_order_history_route_title, R.string.help_order_history_route_description))
                                .show();
                    } else {
                        SnackbarUtils.showShortSnackbar(getContainer(), R.string.help_order_history_empty_orders);
                    }
                }
            }, 200);
        } else {
            SnackbarUtils.showShortSnackbar(getContainer(), R.string.help_order_history_empty_orders);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tool_report_order_history_details;
    }

    /**
     * Carries no data. It only triggers the async load, and its private constructor lets only this
     * fragment post it.
     */
    public static final class LoadDataFromDBEvent {

        private LoadDataFromDBEvent() {
        }
    }

    /**
     * Carries the item to delete from the UI thread to the async delete handler.
     */
    public static final class RemoveOrderHistoryDetailsEvent {

        private final OrderHistoryDetails orderHistoryDetails;

        private RemoveOrderHistoryDetailsEvent(final OrderHistoryDetails orderHistoryDetails) {
            this.orderHistoryDetails = orderHistoryDetails;
        }
    }

    /**
     * The two constructors give the two outcomes: a model with header and list on success, or a
     * Throwable on failure.
     */
    public static final class DisplayResultsEvent extends AbstractModelEvent<ReportModel> {

        private DisplayResultsEvent(final String workSession, final List<OrderHistoryDetails> orderHistoryDetails) {
            setModel(new ReportModel(workSession, orderHistoryDetails));
        }

        private DisplayResultsEvent(final Throwable trw) {
            setThrowable(trw);
        }
    }

    /**
     * The workSession value is null when no session end was stored, and the display handler uses
     * that to hide the header.
     */
    private static final class ReportModel {
        private final String workSession;
        private final List<OrderHistoryDetails> orderHistoryDetails;

        private ReportModel(final String workSession, final List<OrderHistoryDetails> orderHistoryDetails) {
            this.workSession = workSession;
            this.orderHistoryDetails = orderHistoryDetails;
        }
    }
}
