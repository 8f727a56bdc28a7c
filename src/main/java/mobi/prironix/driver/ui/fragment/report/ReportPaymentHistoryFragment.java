/*
 * Shows the driver's balance history as one list of top-ups and expenses, newest first.
 * onActivityCreated either reuses a list restored from saved state or asks the payment REST
 * service for history. A successful response arrives on the main thread and is reposted as a
 * ConvertResultEvent, which is processed on a background thread. That step merges and sorts the
 * items, adds a current-balance row at the top and, when both pages came back short, a start-work
 * row at the bottom. It then posts a ShowResultsEvent, which installs the adapter back on the main
 * thread. paymentHistoryItems is assigned only on the main thread and is the state saved across
 * recreation.
 */
package mobi.prironix.driver.ui.fragment.report;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import mobi.prironix.common.event.AbstractRestResultEvent;
import mobi.prironix.common.rest.RestService;
import mobi.prironix.common.ui.fragment.BaseDataLoaderFragment;
import mobi.prironix.common.ui.listener.HelpClickListener;
import mobi.prironix.common.utils.DateTimeUtils;
import mobi.prironix.common.utils.SnackbarUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.model.local.PaymentHistoryItem;
import mobi.prironix.driver.model.rest.response.PaymentHistoryResponse;
import mobi.prironix.driver.model.rest.response.payment.ExpensesHistoryItem;
import mobi.prironix.driver.model.rest.response.payment.TopUpHistoryItem;
import mobi.prironix.driver.rest.PaymentRestService;
import mobi.prironix.driver.ui.adapter.PaymentHistoryAdapter;
import mobi.prironix.driver.utils.TapTargetPromptUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReportPaymentHistoryFragment extends BaseDataLoaderFragment implements HelpClickListener {

    private RecyclerView recyclerView;

    private TextView tvEmpty;

    // states
    private static final String PAYMENT_HISTORY_ITEMS = "phi";

    // data
    private ArrayList<PaymentHistoryItem> paymentHistoryItems;

    /**
     * Page size for the request, and also the full-page test: if either the top-up list or the
     * expense list returns exactly LIMIT entries, older history may exist, so the start-work row
     * is left out.
     */
    private static final int LIMIT = 50;

    public ReportPaymentHistoryFragment() {}

    public static ReportPaymentHistoryFragment newInstance() {
        return new ReportPaymentHistoryFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_report_payment_history;
    }

    @Override
    protected void findViews(final View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        tvEmpty = view.findViewById(R.id.tv_empty);
    }

    @Override
    protected void customizeFragment(final boolean restored, @NonNull final Bundle savedInstanceState) {
        // Registration happens here, ahead of onActivityCreated, so the subscriber methods are
        // already listening when the load started there posts its result.
        eventBus.register(this);

        recyclerView.setHasFixedSize(false);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        if (restored) {
            // This stays null when nothing was saved, and onActivityCreated then loads from the
            // network.
            paymentHistoryItems = savedInstanceState.getParcelableArrayList(PAYMENT_HISTORY_ITEMS);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list is saved only once it has been built, so a fragment recreated before loading
        // finished fetches again.
        if (paymentHistoryItems != null) {
            outState.putParcelableArrayList(PAYMENT_HISTORY_ITEMS, paymentHistoryItems);
        }
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With a restored list, the adapter is rebuilt directly and no request is sent.
        if (paymentHistoryItems != null) {
            recyclerView.setAdapter(new PaymentHistoryAdapter(this, paymentHistoryItems));
            updateEmptyView(false);
        } else {
            final PaymentRestService restService = RestService.getService(PaymentRestService.class);
            // The service is called with 0 and LIMIT, and the result comes back as a
            // PaymentHistoryResponseEvent.
            startInitLoading(restService.getPaymentHistory(0, LIMIT), PaymentHistoryResponseEvent.class);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(@NonNull final PaymentHistoryResponseEvent event) {
        // Success moves to background conversion, not-found shows the empty text instead of the
        // list, and any other outcome goes to handleError.
        if (event.isSuccess()) {
            eventBus.post(new ConvertResultEvent(event.getModel()));
        } else if (event.isNotFound()) {
            hideLoading();

            updateEmptyView(true);
        } else {
            handleError(event);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(@NonNull final ConvertResultEvent event) {
        // The capacity is only a sizing hint; the list grows if the items plus the added rows
        // exceed it.
        final ArrayList<PaymentHistoryItem> list = new ArrayList<>(event.response.getTotalCount() + 1);

        // This stays true only when neither list is a full page. For example, 12 top-ups and 30
        // expenses keep it true, while 50 top-ups make it false.
        boolean showStartWork = true;

        if (event.response.isTopUpItemsPresent()) {
            for (final TopUpHistoryItem item : event.response.getTopUpItems()) {
                list.add(new PaymentHistoryItem(item, DateTimeUtils.toDateTime(item.getCreated()), item.getOldBalance(), item.getNewBalance()));
            }

            if (event.response.getTopUpItems().size() == LIMIT) {
                showStartWork = false;
            }
        }

        if (event.response.isExpensesItemsPresent()) {
            for (final ExpensesHistoryItem item : event.response.getExpensesItems()) {
                list.add(new PaymentHistoryItem(item, DateTimeUtils.toDateTime(item.getCreated()), item.getOldBalance(), item.getNewBalance()));
            }

            if (event.response.getExpensesItems().size() == LIMIT) {
                showStartWork = false;
            }
        }

        // The list is sorted newest first by creation time. On equal times, Boolean.compare(false,
        // true) is negative, so an item without a top-up entry comes before one with it.
        // Collections.sort is stable, so items still tied keep their insertion order, with top-ups
        // first.
        Collections.sort(list, (o1, o2) -> {
            int c = o2.getCreated().compareTo(o1.getCreated());

            if (c == 0) {
                c = Boolean.compare(o1.isTopUpHistoryItemPresent(), o2.isTopUpHistoryItemPresent());
            }

            return c;
        });

        // Добавляем "начало работы" и "текущий баланс"
        list.add(0, PaymentHistoryItem.CURRENT_BALANCE);
        // The start-work row is appended after the sort, so it always sits last, below the oldest
        // item.
        if (showStartWork) {
            list.add(PaymentHistoryItem.START_WORK);
        }

        // The result is posted back so the adapter and views are touched only on the main thread.
        eventBus.post(new ShowResultsEvent(list));
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(@NonNull final ShowResultsEvent event) {
        hideLoading();

        // Keeping the list here makes it available to onSaveInstanceState.
        paymentHistoryItems = event.list;
        recyclerView.setAdapter(new PaymentHistoryAdapter(this, paymentHistoryItems));
        updateEmptyView(false);
    }

    private void updateEmptyView(final boolean isEmpty) {
        if (isEmpty) {
            recyclerView.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHelpClicked() {
        // Help is refused while loading or after a load error, because the rows it points at do
        // not exist then.
        if (isDataLoadingError() || isProgress()) {
            SnackbarUtils.showShortSnackbar(getContainer(), R.string.help_not_available);
        } else {
            // More than two child views must be visible, so that row 0 (current balance) and row 1
            // (a history entry) can both serve as prompt targets.
            if (recyclerView.getChildCount() > 2) {
                final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Scrolling to the top makes children 0 and 1 match the first two adapter
                // positions.
                layoutManager.scrollToPositionWithOffset(0, 0);

                // The 200 ms delay gives the RecyclerView time to lay out after the scroll. The
                // checks are repeated inside because the fragment or its views may be gone when
                // the callback runs.
                new Handler().postDelayed(() -> {
                    if (isFragmentStateValid() && recyclerView != null && recyclerView.getChildCount() > 2) {
                        final View child0 = recyclerView.getChildAt(0);
                        final View child1 = recyclerView.getChildAt(1);

                        if (child0 != null && child1 != null) {
                            // The casts rely on PaymentHistoryAdapter supplying its own ViewHolder
                            // type for every row.
                            final PaymentHistoryAdapter.ViewHolder viewHolder0 = (PaymentHistoryAdapter.ViewHolder) recyclerView.getChildViewHolder(child0);
                            final PaymentHistoryAdapter.ViewHolder viewHolder1 = (PaymentHistoryAdapter.ViewHolder) recyclerView.getChildViewHolder(child1);

                            final FragmentActivity activity = getActivity();

                            // The prompts run in order: the whole first history row, then the
                            // balance field of row 0, then each field of row 1.
                            createTapTargetSequence()
                                    .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, child1, R.string.help_payment_history_common_title, R.string.help_payment_history_common_description))
                                    .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, viewHolder0.uvCurrentBalance, R.string.help_payment_history_current_balance_title, R.string.help_payment_history_current_balance_description))
                                    .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, viewHolder1.tvDateTime, R.string.help_payment_history_current_date_time_title, R.string.help_payment_history_current_date_time_description))
                                    .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, viewHolder1.ivType, R.string.help_payment_history_current_type_title, R.string.help_payment_history_current_type_description))
                                    .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, viewHolder1.uvOldBalance, R.string.help_payment_history_current_old_balance_title, R.string.help_payment_history_current_old_balance_description))
                                    .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, viewHolder1.uvNewBalance, R.string.help_payment_history_current_new_balance_title, R.string.help_payment_history_current_new_balance_description))
                                    .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, viewHolder1.tvCaption, R.string.help_payment_history_current_caption_title, R.string.help_payment_history_current_caption_description))
                                    .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, viewHolder1.getDetailsContainer(), R.string.help_payment_history_current_details_title, R.string.help_payment_history_current_details_description))
                                    .show();
                        } else {
                            SnackbarUtils.showShortSnackbar(getContainer(), R.string.help_payment_history_empty_orders);
                        }
                    }
                }, 200L);
            } else {
                SnackbarUtils.showShortSnackbar(getContainer(), R.string.help_payment_history_empty_orders);
            }
        }
    }

    // events

    public static final class PaymentHistoryResponseEvent extends AbstractRestResultEvent<PaymentHistoryResponse> {
    }

    /**
     * Carries the raw response from the main-thread handler to the background conversion.
     */
    public static final class ConvertResultEvent {
        private final PaymentHistoryResponse response;

        private ConvertResultEvent(final PaymentHistoryResponse response) {
            this.response = response;
        }
    }

    /**
     * Carries the finished, sorted list back to the main-thread handler.
     */
    public static final class ShowResultsEvent {
        private final ArrayList<PaymentHistoryItem> list;

        private ShowResultsEvent(final ArrayList<PaymentHistoryItem> list) {
            this.list = list;
        }
    }
}
