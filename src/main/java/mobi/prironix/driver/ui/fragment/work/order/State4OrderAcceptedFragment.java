/*
 * Shows an accepted order's route, notes, cost, and a running duration and distance, and lets the
 * driver call the client or report leaving for them. customizeFragment takes the current Taximeter
 * from TaximeterFactory and reads the order from it rather than from arguments, so a taximeter
 * must already exist when this screen is built. OrderTimer re-reads the taximeter's cost every
 * second while the fragment is resumed and refreshes the counters. Leaving, whether by button or
 * by AutoChangeOrderStatusEvent, stops the notification sound and calls preRunning on the
 * taximeter. A test order then goes straight to State5OrderTripToClientFragment, while a real
 * order sends a leftToClient request and switches only on a successful or already-processed
 * response.
 */
package mobi.prironix.driver.ui.fragment.work.order;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import mobi.prironix.common.event.AbstractRestResultEvent;
import mobi.prironix.common.model.order.CurrentCost;
import mobi.prironix.common.model.rest.common.EmptyBodyResponse;
import mobi.prironix.common.storage.UnitsLocalStore;
import mobi.prironix.common.ui.listener.HelpClickListener;
import mobi.prironix.common.ui.view.UnitView;
import mobi.prironix.common.utils.DateTimeUtils;
import mobi.prironix.common.utils.FormatUtils;
import mobi.prironix.common.utils.SnackbarUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.PrironixApplication;
import mobi.prironix.driver.component.Taximeter;
import mobi.prironix.driver.component.taximeter.impl.TaximeterFactory;
import mobi.prironix.driver.event.taximeter.AutoChangeOrderStatusEvent;
import mobi.prironix.driver.model.Order;
import mobi.prironix.driver.model.rest.request.work.order.OrderStateRequest;
import mobi.prironix.driver.rest.OrderStatusRestManager;
import mobi.prironix.driver.service.NotificationSoundService;
import mobi.prironix.driver.ui.activity.MainActivity;
import mobi.prironix.driver.ui.activity.ShowDataActivity;
import mobi.prironix.driver.ui.fragment.work.MainActivityFragment;
import mobi.prironix.driver.ui.fragment.work.order.base.AbstractOrderStateFragment;
import mobi.prironix.driver.ui.fragment.work.order.base.OrderStateFragment;
import mobi.prironix.driver.utils.AppUtils;
import mobi.prironix.driver.utils.RouteUtils;
import mobi.prironix.driver.utils.TapTargetPromptUtils;
import mobi.prironix.driver.utils.TestUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * State 4
 * Order accepted; driver can call the client and leave to them
 */
public class State4OrderAcceptedFragment extends AbstractOrderStateFragment implements MainActivityFragment, OrderStateFragment, HelpClickListener {

    private Button btnCallToClient;
    private Button btnLeftToClient;
    private Button btnShowOnMap;
    private Order currentOrder;
    private Taximeter currentTaximeter;
    private boolean isTestWorkFlow;
    private OrderTimer orderTimer;
    private ScrollView scrollView;
    private TextView tvDistance;
    private TextView tvDuration;
    private TextView tvFrom;
    private TextView tvNotes;
    private TextView tvTo;
    private UnitView uvDistance;
    private UnitView uvToPayCost;
    /**
     * Supplies the national currency for the cost and the distance unit for both the route
     * distance and the running distance counter.
     */
    private final UnitsLocalStore unitsLocalStore = getLocalStore(UnitsLocalStore.class);

    public static State4OrderAcceptedFragment newInstance() {
        return new State4OrderAcceptedFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_work_state4_order_accepted;
    }

    @Override
    protected void findViews(View rootView) {
        tvOrderType = (TextView) rootView.findViewById(R.id.tv_order_type);
        uvToPayCost = (UnitView) rootView.findViewById(R.id.uv_to_pay_cost);
        tvDuration = (TextView) rootView.findViewById(R.id.tv_duration);
        uvDistance = (UnitView) rootView.findViewById(R.id.uv_distance);
        tvFrom = (TextView) rootView.findViewById(R.id.tv_from);
        scrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);
        tvDistance = (TextView) rootView.findViewById(R.id.tv_distance);
        btnShowOnMap = (Button) rootView.findViewById(R.id.btn_show_on_map);
        tvTo = (TextView) rootView.findViewById(R.id.tv_to);
        tvNotes = (TextView) rootView.findViewById(R.id.tv_notes);
        btnCallToClient = (Button) rootView.findViewById(R.id.btn_call_to_client);
        btnLeftToClient = (Button) rootView.findViewById(R.id.btn_left_to_client);
    }

    @Override
    protected void customizeFragment(boolean isRestoredState, @NonNull Bundle savedInstanceState) {
        eventBus.register(this);

        AppUtils.setOswaldTypeface(uvToPayCost, (PrironixApplication) getApplication(), Typeface.NORMAL);
        AppUtils.setOswaldTypeface(tvDuration, (PrironixApplication) getApplication(), Typeface.BOLD);
        AppUtils.setOswaldTypeface(uvDistance, (PrironixApplication) getApplication(), Typeface.BOLD);
        // Posting defers the scroll until the view has been laid out, when the scroll view knows
        // its content height and can reach the bottom.
        scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
        currentTaximeter = TaximeterFactory.getCurrentTaximeter();
        currentOrder = currentTaximeter.getOriginalOrder();
        // Unlike State 3, the test flag is derived from the order itself, not from fragment
        // arguments.
        isTestWorkFlow = TestUtils.isTestOrder(currentOrder);

        orderTimer = new OrderTimer();
        // Counters are filled once immediately, so duration and distance show before the timer's
        // first tick after onResume.
        updateCounters(currentTaximeter.getCurrentCost());
        setupHeader(currentOrder);
        setupOrderContent();

        btnLeftToClient.setOnClickListener(view -> leftToClient());
        btnCallToClient.setOnClickListener(view -> callToClient());
        btnShowOnMap.setOnClickListener(view -> RouteUtils.showRouteOnMap(this, currentOrder));
        uvToPayCost.setOnClickListener(view -> onToPayCostClicked());

        /* The button becomes clickable only after a one-second delay */
        btnLeftToClient.setClickable(false);
        // postDelayed runs on the UI thread after 1000 ms, so a tap during the first second after
        // the screen appears does nothing.
        btnLeftToClient.postDelayed(() -> btnLeftToClient.setClickable(true), 1000);
    }

    private void setupOrderContent() {
        tvFrom.setText(currentOrder.getDeparture().getFullName());
        CurrentCost currentCost = currentTaximeter.getCurrentCost();
        uvToPayCost.setValue(currentCost.getFinalToPayCost(), unitsLocalStore.getNationalCurrency());
        // Taximeter-priced orders have no fixed destination, so the distance is blanked, the
        // destination is replaced by a fixed label and the map button is hidden; the else branch
        // never makes the button visible again.
        if (currentOrder.isByTaximeterOrder()) {
            tvDistance.setText("");
            tvTo.setText(R.string.order_by_taximeter);
            btnShowOnMap.setVisibility(View.GONE);
        } else {
            tvDistance.setText(FormatUtils.format(getContext(), currentOrder.getDistance(), unitsLocalStore.getDistanceUnit()));
            tvTo.setText(currentOrder.getDestination().getAllDestinationNames());
        }

        // The notes line is shown only when the order has notes, and they are formatted into the
        // order_notes string resource.
        if (currentOrder.isNotesPresent()) {
            tvNotes.setText(getString(R.string.order_notes, currentOrder.getNotes()));
            tvNotes.setVisibility(View.VISIBLE);
        } else {
            tvNotes.setVisibility(View.GONE);
        }
    }

    private void onToPayCostClicked() {
        // The cost is read at click time, so the details show the taximeter's latest value and not
        // the one captured at setup.
        CurrentCost currentCost = currentTaximeter.getCurrentCost();
        ShowDataActivity.showTotalCostDetails(this, uvToPayCost, currentCost);
    }

    private void callToClient() {
        ShowDataActivity.showCallToClientContacts(this, btnCallToClient);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(AutoChangeOrderStatusEvent event) {
        // The automatic status change takes exactly the same path as a button click, including
        // stopping the sound and calling preRunning.
        leftToClient();
    }

    private void leftToClient() {
        NotificationSoundService.stopService(getContext());
        // preRunning is called before the network request and whatever its outcome, so the
        // taximeter is already switched even if the request fails and handleError runs.
        currentTaximeter.preRunning(Taximeter.ChangeStatusReason.click);
        if (isTestWorkFlow) {
            getMainActivity().setCurrentFragment(State5OrderTripToClientFragment.newInstance());
        } else {
            // The request goes to the REST service that OrderStatusRestManager picks for this
            // order, and its result is paired with OrderChangeStatusResponseEvent, handled below.
            startActionLoading(getString(R.string.change_order_status_processing),
                    OrderStatusRestManager.getOrderStatusRestService(currentOrder).leftToClient(new OrderStateRequest(currentOrder.getIdOrder())),
                    OrderChangeStatusResponseEvent.class);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(OrderChangeStatusResponseEvent event) {
        // A response marked as already processed is treated like success, so a request the server
        // had already handled still moves the driver on to State 5.
        if (event.isSuccess() || event.isAlreadyProcessed()) {
            getMainActivity().setCurrentFragment(State5OrderTripToClientFragment.newInstance());
        } else {
            handleError(event);
        }
    }

    @Override
    @CallSuper
    public void onResume() {
        super.onResume();
        // The timer runs only between onResume and onPause; calling start again after cancel
        // restarts the countdown from its full length.
        orderTimer.start();
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    @CallSuper
    public void onPause() {
        super.onPause();
        orderTimer.cancel();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Taximeter and timer references are released with the view, and customizeFragment sets
        // them again when a new view is built.
        currentTaximeter = null;
        orderTimer = null;
    }

    private void updateCounters(CurrentCost currentCost) {
        // Total duration and total distance come from the same CurrentCost snapshot, so the two
        // counters always match one reading.
        tvDuration.setText(DateTimeUtils.toHourMinuteSecondsInterval(currentCost.getTotalDuration()));
        uvDistance.setValue(currentCost.getTotalDistance(), unitsLocalStore.getDistanceUnit());
    }

    @Override
    public void onHelpClicked() {
        // Help prompts are refused while a request is in progress or after a loading error, and a
        // snackbar is shown instead.
        if (isDataLoadingError() || isProgress()) {
            SnackbarUtils.showShortSnackbar(getContainer(), R.string.help_not_available);
            return;
        }
        MainActivity activity = getMainActivity();
        // The sequence walks through cost, duration, distance, call and leave, and the leave
        // button is targeted twice, once for the manual leave and once for the automatic one.
        createTapTargetSequence()
                .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, uvToPayCost,
                        R.string.help_order_to_pay_cost_title,
                        R.string.help_order_to_pay_cost_description))
                .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, tvDuration,
                        R.string.help_order_accepted_total_duration_title,
                        R.string.help_order_accepted_total_duration_description))
                .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, uvDistance,
                        R.string.help_order_accepted_total_distance_title,
                        R.string.help_order_accepted_total_distance_description))
                .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, btnCallToClient,
                        R.string.help_order_accepted_call_to_client_title,
                        R.string.help_order_accepted_call_to_client_description))
                .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, btnLeftToClient,
                        R.string.help_order_accepted_left_title,
                        R.string.help_order_accepted_left_description))
                .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, btnLeftToClient,
                        R.string.help_order_accepted_left_auto_title,
                        R.string.help_order_accepted_left_auto_description))
                .show();
    }

    private final class OrderTimer extends CountDownTimer {

        private OrderTimer() {
            // Long.MAX_VALUE keeps the timer from finishing in practice, so it refreshes the
            // counters every 1000 ms until onPause cancels it.
            super(Long.MAX_VALUE, 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            updateCounters(currentTaximeter.getCurrentCost());
        }

        @Override
        public void onFinish() {
        }
    }

    /**
     * Result of the leftToClient request, carrying an empty body, and checked for success or
     * already-processed status in onEvent.
     */
    public static final class OrderChangeStatusResponseEvent extends AbstractRestResultEvent<EmptyBodyResponse> {

    }
}
