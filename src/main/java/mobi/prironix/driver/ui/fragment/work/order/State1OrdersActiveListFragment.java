/*
 * Shows a swipeable list of the orders still waiting for the driver's decision, loaded from the
 * order repository when the activity is created. Swiping left drops an order and posts a rejection
 * event, and swiping right passes it to the inherited accept logic. The overridden updateProgress
 * counts each order down and removes expired ones with a missing event. Bus events add new orders
 * at the top or remove orders deleted from the database. The adapter field is set in
 * onActivityCreated and read by every other method, and whenever the list ends up empty the
 * fragment leaves to the work map, or stops the demo in test workflow.
 */
package mobi.prironix.driver.ui.fragment.work.order;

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

import java.util.ArrayList;
import java.util.List;

import mobi.prironix.common.ui.adapter.SwipedRecycleViewTouchHelper;
import mobi.prironix.common.ui.listener.HelpClickListener;
import mobi.prironix.common.utils.DateTimeUtils;
import mobi.prironix.common.utils.LogUtils;
import mobi.prironix.common.utils.SnackbarUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.event.StopWorkDemoEvent;
import mobi.prironix.driver.event.order.ShowOrdersActiveListFragmentEvent;
import mobi.prironix.driver.event.order.state.OrderMissingEvent;
import mobi.prironix.driver.event.order.state.OrderNotActualEvent;
import mobi.prironix.driver.event.order.state.OrderRejectedEvent;
import mobi.prironix.driver.event.order.state.internal.OrderRemovedFromDBEvent;
import mobi.prironix.driver.model.Constants;
import mobi.prironix.driver.model.Order;
import mobi.prironix.driver.ui.adapter.OrderActiveAdapter;
import mobi.prironix.driver.ui.fragment.work.WorkMapFragment;
import mobi.prironix.driver.ui.fragment.work.order.base.AbstractOrderAcceptRejectFragment;
import mobi.prironix.driver.utils.OrderProgressWaitingUtils;
import mobi.prironix.driver.utils.TapTargetPromptUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.Instant;

public class State1OrdersActiveListFragment extends AbstractOrderAcceptRejectFragment implements SwipedRecycleViewTouchHelper.RecyclerItemTouchHelperListener,
        HelpClickListener {

    private RecyclerView recyclerView;
    private OrderActiveAdapter orderActiveAdapter;

    public State1OrdersActiveListFragment() {
    }

    /**
     * Stores the test-workflow flag in the fragment arguments under TEST_WORKFLOW so the inherited
     * isTestWorkflow can read it back, including after the system re-creates the fragment.
     */
    public static State1OrdersActiveListFragment newInstance(boolean isTestWorkflow) {
        State1OrdersActiveListFragment fragment = new State1OrdersActiveListFragment();
        Bundle args = new Bundle();
        args.putBoolean(TEST_WORKFLOW, isTestWorkflow);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_work_state1_active_orders;
    }

    @Override
    protected void findViews(View root) {
        recyclerView = root.findViewById(R.id.recycler_view);
    }

    @Override
    protected void customizeFragment(boolean restored, @NonNull Bundle savedInstanceState) {
        super.customizeFragment(restored, savedInstanceState);

        // Registration enables the @Subscribe handlers below, which run on the main thread in
        // posting order (MAIN_ORDERED).
        eventBus.register(this);

        // The list changes size as items are swiped away, expire or arrive by event, so a fixed
        // size is not declared.
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Drag directions are 0, so reordering is off and only left and right swipes are reported
        // back to onSwiped.
        ItemTouchHelper.SimpleCallback itemTouchHelperCallback =
                new SwipedRecycleViewTouchHelper(0,
                        ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, this);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        boolean testWorkflow = isTestWorkflow();
        List<Order> orders = orderRepository.listActiveOrders(Constants.MAX_WAITING_FOR_DRIVER_ACCEPT_ORDER_INTERVAL_IN_SECONDS);

        // The adapter is created even for an empty list, because the handlers and updateProgress
        // read orderActiveAdapter without a null check.
        orderActiveAdapter = new OrderActiveAdapter(this, orders, testWorkflow);

        // With nothing to decide on, the fragment leaves at once and never attaches the adapter.
        if (orders.isEmpty()) {
            goToWorkMapFragment();
        } else {
            recyclerView.setAdapter(orderActiveAdapter);
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        // The order is read before removal, because remove shifts the later items down one
        // position.
        Order order = orderActiveAdapter.get(position);
        // Only LEFT and RIGHT are enabled, so any direction other than LEFT means RIGHT and
        // accepts the order while it stays in the list.
        if (direction == ItemTouchHelper.LEFT) {
            orderActiveAdapter.remove(position);
            eventBus.post(new OrderRejectedEvent(order.getIdOrder(), false));

            // Rejecting the last remaining order leaves the screen.
            if (orderActiveAdapter.getItemCount() == 0) {
                goToWorkMapFragment();
            }
        } else {
            acceptOrder(order);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(OrderNotActualEvent event) {
        // A not-actual order only ends the loading state; the list itself is left unchanged here.
        hideLoading();
    }

    private void goToWorkMapFragment() {
        // In test workflow no fragment is replaced; a StopWorkDemoEvent is posted for whoever ends
        // the demo.
        if (isTestWorkflow()) {
            eventBus.post(new StopWorkDemoEvent());
        } else {
            getMainActivity().setCurrentFragment(WorkMapFragment.newInstance());
        }
    }


    @Override
    public boolean onBackPressed() {
        if (super.onBackPressed()) {
            return true;
        }
        // Back is always consumed: if the base does not handle it, a snackbar explains that the
        // screen cannot close while orders are active.
        SnackbarUtils.showMediumSnackbar(getContainer(), R.string.error_close_during_active_orders);
        return true;
    }


    @Override
    protected void updateProgress() {
        long now = DateTimeUtils.nowInSeconds();
        // Instant takes milliseconds, so seconds are multiplied by 1000 (for example 1000 s
        // becomes 1,000,000 ms); it is used only in the log line.
        Instant nowInstant = new Instant(now * 1000);
        for (int i = 0; i < orderActiveAdapter.getItemCount(); i++) {
            Order order = orderActiveAdapter.get(i);
            long waitingSeconds = OrderProgressWaitingUtils.getCurrentProgress(order.getCreated(), now);
            LogUtils.LOGD(TAG, "updateProgress: created=%s, now=%s, waitingSeconds=%s", order.getCreated(), nowInstant, waitingSeconds);
            // An order with no remaining waiting seconds has expired.
            if (waitingSeconds <= 0) {
                orderActiveAdapter.remove(i);
                // Stepping back keeps the next item from being skipped: with [A, B, C] and A
                // expired at i = 0, B moves to index 0 and the loop's increment returns i to 0.
                i--;
                eventBus.post(new OrderMissingEvent(order.getIdOrder(), false));
            } else {
                // findViewByPosition returns null for rows that are not laid out, so only visible
                // rows get their progress bar updated.
                View view = recyclerView.getLayoutManager().findViewByPosition(i);
                if (view != null) {
                    OrderActiveAdapter.ViewHolder holder = (OrderActiveAdapter.ViewHolder) recyclerView.getChildViewHolder(view);
                    holder.pbWaitingTimer.setProgress((int) waitingSeconds);
                }
            }
        }
        // Also covers the case where every order expired during this pass.
        if (orderActiveAdapter.getItemCount() == 0) {
            goToWorkMapFragment();
        }
    }

    @Override
    public void onHelpClicked() {
        // Help is offered only when there is no loading error and no operation in progress.
        if (!isDataLoadingError() && !isProgress()) {
            if (recyclerView.getChildCount() > 0) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // The first row is scrolled to the top, and the 200 ms delay lets layout settle
                // before child 0 is read; the fragment may have become invalid by then, hence the
                // check.
                layoutManager.scrollToPositionWithOffset(0, 0);
                new Handler().postDelayed(() -> {
                    if (!isFragmentStateValid()) {
                        return;
                    }
                    if (recyclerView.getChildCount() > 0) {
                        View view = recyclerView.getChildAt(0);
                        if (view == null) {
                            return;
                        }
                        OrderActiveAdapter.ViewHolder holder = (OrderActiveAdapter.ViewHolder) recyclerView
                                .getChildViewHolder(view);
                        FragmentActivity activity = getActivity();
                        // The first three prompts point at the whole row (the order, accept by
                        // swipe, reject by swipe); the rest highlight parts of its ViewHolder.
                        createTapTargetSequence()
                                .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, view, R.string.help_order_list_order_title,
                                        R.string.help_order_list_order_description))
                                .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, view, R.string.help_order_list_order_accept_title,
                                        R.string.help_order_list_order_accept_description))
                                .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, view, R.string.help_order_list_order_reject_title,
                                        R.string.help_order_list_order_reject_description))
                                .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, holder.leftContainer, R.string.help_order_list_order_data_title,
                                        R.string.help_order_list_order_data_left_description))
                                .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, holder.topDataContainer, R.string.help_order_list_order_data_title,
                                        R.string.help_order_list_order_data_top_description))
                                .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, holder.addressContainer, R.string.help_order_list_order_data_title,
                                        R.string.help_order_list_order_data_center_description))
                                .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, holder.pbWaitingTimer, R.string.help_order_list_order_timer_title,
                                        R.string.help_order_list_order_timer_description))
                                .show();
                    }
                }, 200);
            }
        } else {
            SnackbarUtils.showShortSnackbar(getContainer(), R.string.help_not_available);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(ShowOrdersActiveListFragmentEvent event) {
        // Collects the ids of orders already shown; they are passed to the repository together
        // with the waiting interval, and the result is added at the top of the list.
        List<String> idsCurrentOrders = new ArrayList<>(orderActiveAdapter.getItemCount());
        for (int i = 0; i < orderActiveAdapter.getItemCount(); i++) {
            idsCurrentOrders.add(orderActiveAdapter.get(i).getIdOrder());
        }

        List<Order> orders = orderRepository.listActiveOrders(Constants.MAX_WAITING_FOR_DRIVER_ACCEPT_ORDER_INTERVAL_IN_SECONDS, idsCurrentOrders);
        orderActiveAdapter.addToTop(orders);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(OrderRemovedFromDBEvent event) {
        String idOrderForRemove = event.getIdOrder();
        // Only the first matching order is removed; if none matches the list is unchanged, but the
        // empty check still runs.
        for (int i = 0; i < orderActiveAdapter.getItemCount(); i++) {
            if (orderActiveAdapter.get(i).getIdOrder().equals(idOrderForRemove)) {
                orderActiveAdapter.remove(i);
                break;
            }
        }

        if (orderActiveAdapter.getItemCount() == 0) {
            goToWorkMapFragment();
        }
    }
}
