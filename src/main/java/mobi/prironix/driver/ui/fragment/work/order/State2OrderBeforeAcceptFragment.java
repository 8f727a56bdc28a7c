/*
 * Shows one order before the driver decides on it: the route, cost, price per km, commission,
 * notes and client rating, with a countdown of the remaining accept time. The order travels as a
 * Parcelable in the fragment arguments and is read back through getCurrentOrder wherever it is
 * needed. Accept stops the timer and calls the inherited acceptOrder; reject stops the timer,
 * shows loading and posts a rejection event. Expiry posts a missing-order event only once, guarded
 * by a flag. Back presses and removal of this order from the database switch to the active-orders
 * list fragment.
 */
package mobi.prironix.driver.ui.fragment.work.order;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.math.BigDecimal;

import mobi.prironix.common.model.logic.CurrencyUnit;
import mobi.prironix.common.storage.UnitsLocalStore;
import mobi.prironix.common.ui.listener.HelpClickListener;
import mobi.prironix.common.ui.view.UnitView;
import mobi.prironix.common.utils.DateTimeUtils;
import mobi.prironix.common.utils.FormatUtils;
import mobi.prironix.common.utils.SnackbarUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.PrironixApplication;
import mobi.prironix.driver.event.order.state.OrderMissingEvent;
import mobi.prironix.driver.event.order.state.OrderRejectedEvent;
import mobi.prironix.driver.event.order.state.internal.OrderRemovedFromDBEvent;
import mobi.prironix.driver.model.Constants;
import mobi.prironix.driver.model.Order;
import mobi.prironix.driver.model.logic.ClientRate;
import mobi.prironix.driver.ui.activity.ShowDataActivity;
import mobi.prironix.driver.ui.fragment.work.MainActivityFragment;
import mobi.prironix.driver.ui.fragment.work.order.base.AbstractOrderAcceptRejectFragment;
import mobi.prironix.driver.ui.fragment.work.order.base.OrderStateFragment;
import mobi.prironix.driver.ui.view.ClientRateView;
import mobi.prironix.driver.utils.AppUtils;
import mobi.prironix.driver.utils.OrderProgressWaitingUtils;
import mobi.prironix.driver.utils.RouteUtils;
import mobi.prironix.driver.utils.TapTargetPromptUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class State2OrderBeforeAcceptFragment extends AbstractOrderAcceptRejectFragment implements HelpClickListener, OrderStateFragment,
        MainActivityFragment {

    /**
     * Supplies the national currency and the distance unit used when the order content is
     * formatted.
     */
    private final UnitsLocalStore unitsLocalStore = getLocalStore(UnitsLocalStore.class);

    /**
     * Arguments key for the Parcelable order written by newInstance and read by getCurrentOrder.
     */
    private static final String CURRENT_ORDER = "crord";
    private ScrollView scrollView;
    private TextView tvFrom;
    private TextView tvDistance;
    private Button btnShowOnMap;
    private TextView tvTo;
    private TextView tvNotes;
    private TextView tvWaitingTimer;
    private ProgressBar pbWaitingTimer;
    private Button btnReject;
    private Button btnAccept;
    private UnitView uvToPayCost;
    private UnitView uvPricePerKm;
    private UnitView uvCommission;

    private CurrencyUnit currency;
    private ImageView ivTaximeter;
    private ClientRateView crvClientRate;
    /**
     * Set on the first expiry, so later updateProgress calls from onResume, onActivityCreated or
     * the timer post OrderMissingEvent only once.
     */
    private boolean orderMissingPosted;

    public State2OrderBeforeAcceptFragment() {
    }

    public static State2OrderBeforeAcceptFragment newInstance(boolean isTestWorkflow, Order currentOrder) {
        State2OrderBeforeAcceptFragment fragment = new State2OrderBeforeAcceptFragment();
        Bundle args = new Bundle();
        args.putBoolean(TEST_WORKFLOW, isTestWorkflow);
        args.putParcelable(CURRENT_ORDER, currentOrder);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_work_state2_order_before_accept;
    }

    @Override
    protected void findViews(View root) {
        tvOrderType = root.findViewById(R.id.tv_order_type);
        ivTaximeter = root.findViewById(R.id.iv_taximeter);
        uvToPayCost = root.findViewById(R.id.uv_to_pay_cost);
        uvPricePerKm = root.findViewById(R.id.uv_price_per_km);
        uvCommission = root.findViewById(R.id.uv_commission);
        tvWaitingTimer = root.findViewById(R.id.tv_waiting_timer);
        pbWaitingTimer = root.findViewById(R.id.pb_waiting_timer);

        btnReject = root.findViewById(R.id.btn_reject);
        btnAccept = root.findViewById(R.id.btn_accept);

        scrollView = root.findViewById(R.id.scroll_view);
        tvFrom = root.findViewById(R.id.tv_from);
        tvDistance = root.findViewById(R.id.tv_distance);
        btnShowOnMap = root.findViewById(R.id.btn_show_on_map);
        tvTo = root.findViewById(R.id.tv_to);
        tvNotes = root.findViewById(R.id.tv_notes);
        crvClientRate = root.findViewById(R.id.crv_client_rate);
    }

    @Override
    protected void customizeFragment(boolean restored, @NonNull Bundle savedInstanceState) {
        super.customizeFragment(restored, savedInstanceState);

        eventBus.register(this);
        // Currency must be read before setupOrderContent runs below, because every cost view is
        // filled with it.
        currency = unitsLocalStore.getNationalCurrency();

        AppUtils.setOswaldTypeface(uvToPayCost, (PrironixApplication) getApplication(), Typeface.NORMAL);
        AppUtils.setOswaldTypeface(uvPricePerKm, (PrironixApplication) getApplication(), Typeface.NORMAL);
        AppUtils.setOswaldTypeface(uvCommission, (PrironixApplication) getApplication(), Typeface.NORMAL);

        // Read once and kept final so the map button's lambda can capture it.
        final Order currentOrder = getCurrentOrder();
        btnAccept.setOnClickListener(view -> acceptOrder(view));
        btnReject.setOnClickListener(view -> rejectOrder(view));
        btnShowOnMap.setOnClickListener(view -> RouteUtils.showRouteOnMap(this, currentOrder));
        uvToPayCost.setOnClickListener(view -> onToPayCostClicked());
        // scroll to bottom
        scrollView.post(() -> scrollView.fullScroll(ScrollView.FOCUS_DOWN));

        setupHeader(currentOrder);
        setupOrderContent(currentOrder);

        // The bar's maximum is the full accept interval, so it shrinks in proportion to the
        // seconds left; for example, with a 60-second interval and 30 seconds left it is half
        // full.
        pbWaitingTimer.setMax(Constants.MAX_WAITING_FOR_DRIVER_ACCEPT_ORDER_INTERVAL_IN_SECONDS);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first call fills the timer before any periodic update arrives.
        updateProgress();
    }

    private void setupOrderContent(Order order) {
        // Only payment orders show their commission; all others show zero in the national
        // currency.
        if (order.isPaymentOrder()) {
            uvCommission.setValue(order.getCommission(), currency);
        } else {
            uvCommission.setValue(BigDecimal.ZERO, currency);
        }
        tvFrom.setText(order.getDeparture().getFullName());

        // A taximeter order has no fixed destination or price, so the cost is hidden in favour of
        // the taximeter icon, the price per km shows "-", and the map button and distance are
        // cleared.
        if (order.isByTaximeterOrder()) {
            tvTo.setText(R.string.order_by_taximeter);
            uvToPayCost.setVisibility(View.GONE);
            ivTaximeter.setVisibility(View.VISIBLE);
            uvPricePerKm.setUndefinedValue("-");
            btnShowOnMap.setVisibility(View.GONE);
            tvDistance.setText("");
        } else {
            tvTo.setText(order.getDestination().getAllDestinationNames());
            uvToPayCost.setValue(order.getCost(), currency);
            uvToPayCost.setVisibility(View.VISIBLE);
            ivTaximeter.setVisibility(View.GONE);
            uvPricePerKm.setValue(order.getPricePerKm(), currency);
            tvDistance.setText(FormatUtils.format(getContext(), order.getDistance(), unitsLocalStore.getDistanceUnit()));
        }

        if (order.isNotesPresent()) {
            tvNotes.setText(getString(R.string.order_notes, order.getNotes()));
            tvNotes.setVisibility(View.VISIBLE);
        } else {
            tvNotes.setVisibility(View.GONE);
        }

        // For concurrent orders the accept button is labelled as an offer; the click handler stays
        // the same.
        if (order.isConcurrentOrderType()) {
            btnAccept.setText(R.string.btn_offer);
        } else {
            btnAccept.setText(R.string.btn_accept);
        }

        // The rating view is null-checked because findViewById returns null when the layout lacks
        // that id.
        if (crvClientRate != null) {
            ClientRate clientRate = order.getClientRate();
            if (clientRate != null) {
                crvClientRate.setClientRate(clientRate);
                crvClientRate.setVisibility(View.VISIBLE);
            } else {
                crvClientRate.setVisibility(View.GONE);
            }
        }
    }

    private void onToPayCostClicked() {
        // Opens the cost breakdown, using the cost view as the anchor.
        ShowDataActivity.showTotalCostDetails(this, uvToPayCost, getCurrentOrder().getCostDetails());
    }

    @Override
    public boolean onBackPressed() {
        if (super.onBackPressed()) {
            return true;
        }
        // If the base does not consume back, it returns to the order list and still reports the
        // event as handled.
        getMainActivity().setCurrentFragment(State1OrdersActiveListFragment
                .newInstance(isTestWorkflow()));
        return true;
    }

    private void acceptOrder(View view) {
        // The timer is stopped first so expiry cannot post a missing event while the acceptance is
        // under way.
        stopProgressTimer();
        acceptOrder(getCurrentOrder());
    }

    private void rejectOrder(View view) {
        stopProgressTimer();
        startActionLoading(getString(R.string.change_order_status_processing));
        // The true flag differs from the list's swipe reject, which posts false.
        eventBus.post(new OrderRejectedEvent(getCurrentOrder().getIdOrder(), true));
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(OrderRemovedFromDBEvent event) {
        final Order currentOrder = getCurrentOrder();
        // Only removal of this fragment's own order triggers the switch back to the list, which
        // reloads orders when it is created.
        if (currentOrder.getIdOrder().equals(event.getIdOrder())) {
            getMainActivity().setCurrentFragment(State1OrdersActiveListFragment
                    .newInstance(isTestWorkflow()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Time passed while the fragment was paused, so the countdown is recomputed, and an expiry
        // during that time is caught here.
        updateProgress();
    }

    @Override
    protected void updateProgress() {
        // Remaining seconds are computed from the order's creation time and the current time; zero
        // or less means expired.
        long waitingSeconds = OrderProgressWaitingUtils
                .getCurrentProgress(getCurrentOrder().getCreated(), DateTimeUtils.nowInSeconds());
        // Expiry shows loading, stops the timer and reports the order as missing, only once.
        if (waitingSeconds <= 0) {
            // Once the missing event has been posted, later calls return without touching the UI.
            if (orderMissingPosted) {
                return;
            }
            orderMissingPosted = true;
            startActionLoading(getString(R.string.change_order_status_processing));
            stopProgressTimer();
            eventBus.post(new OrderMissingEvent(getCurrentOrder().getIdOrder(), true));
        } else {
            // The seconds are cast to int both for the progress bar and to choose the plural form.
            int waitingProgress = (int) waitingSeconds;
            pbWaitingTimer.setProgress(waitingProgress);
            // The plural is picked from the count (for example 1 versus 5), and the count is then
            // inserted as a string.
            tvWaitingTimer.setText(String.format(getResources()
                            .getQuantityString(R.plurals.tv_waiting_driver_decision_to_accept_order, waitingProgress),
                    String.valueOf(waitingProgress)));
            // At 10 seconds or fewer the text turns bold and takes the error colour; nothing here
            // resets it.
            if (waitingProgress <= 10) {
                tvWaitingTimer.setTypeface(null, Typeface.BOLD);
                tvWaitingTimer.setTextColor(getResources().getColor(R.color.error));
            }
        }
    }

    public Order getCurrentOrder() {
        return getArguments().getParcelable(CURRENT_ORDER);
    }

    @Override
    public void onHelpClicked() {
        if (!isDataLoadingError() && !isProgress()) {
            Order currentOrder = getCurrentOrder();
            Activity activity = getMainActivity();
            // Two mutually exclusive addIfTrue checks make sure exactly one of the offer or accept
            // prompts appears, giving four prompts in all.
            createTapTargetSequence()
                    .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, uvToPayCost, R.string.help_order_to_pay_cost_title,
                            R.string.help_order_to_pay_cost_description))
                    .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, pbWaitingTimer, R.string.help_order_timer_title,
                            R.string.help_order_timer_description))
                    .addIfTrue(currentOrder.isConcurrentOrderType(),
                            () -> TapTargetPromptUtils.rectViewPrompt(activity, btnAccept, R.string.help_order_offer_title,
                                    R.string.help_order_offer_description))
                    .addIfTrue(!currentOrder.isConcurrentOrderType(),
                            () -> TapTargetPromptUtils.rectViewPrompt(activity, btnAccept, R.string.help_order_accept_title,
                                    R.string.help_order_accept_description))
                    .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, btnReject, R.string.help_order_reject_title,
                            R.string.help_order_reject_description))
                    .show();
        } else {
            // Help is refused with a snackbar while loading has failed or an operation is in
            // progress.
            SnackbarUtils.showShortSnackbar(getContainer(), R.string.help_not_available);
        }

    }
}
