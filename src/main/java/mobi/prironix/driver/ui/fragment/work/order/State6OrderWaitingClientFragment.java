/*
 * Runs the driver's screen for waiting for the client, showing waiting time and cost from the
 * current taximeter and moving the order on to the trip. customizeFragment registers on the event
 * bus, styles the views, takes the current taximeter, paints the costs once and creates a
 * one-second timer; onResume starts that timer and onPause cancels it, and each tick refreshes the
 * waiting clock and cost. Continuing, by button or by AutoChangeOrderStatusEvent, either calls
 * wentToDestination at once or first sends a REST status change whose result comes back as
 * OrderChangeStatusResponseEvent. wentToDestination resumes the taximeter, switches to
 * State7OrderActiveFragment and posts OrderTripToDestinationEvent.
 */
package mobi.prironix.driver.ui.fragment.work.order;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.prironix.common.event.AbstractRestResultEvent;
import mobi.prironix.common.model.order.CurrentCost;
import mobi.prironix.common.model.rest.common.EmptyBodyResponse;
import mobi.prironix.common.storage.UnitsLocalStore;
import mobi.prironix.common.ui.listener.HelpClickListener;
import mobi.prironix.common.ui.view.UnitView;
import mobi.prironix.common.utils.DateTimeUtils;
import mobi.prironix.common.utils.SnackbarUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.PrironixApplication;
import mobi.prironix.driver.component.Taximeter;
import mobi.prironix.driver.component.taximeter.impl.TaximeterFactory;
import mobi.prironix.driver.component.timer.ClientReplyWaitingTimer.ClientReplyWaitingStopEvent;
import mobi.prironix.driver.event.order.state.OrderTripToDestinationEvent;
import mobi.prironix.driver.event.taximeter.AutoChangeOrderStatusEvent;
import mobi.prironix.driver.model.rest.request.work.order.OrderStateRequest;
import mobi.prironix.driver.rest.OrderStatusRestManager;
import mobi.prironix.driver.service.NotificationSoundService;
import mobi.prironix.driver.ui.activity.ShowDataActivity;
import mobi.prironix.driver.ui.fragment.work.MainActivityFragment;
import mobi.prironix.driver.ui.fragment.work.order.base.AbstractOrderStateFragment;
import mobi.prironix.driver.ui.fragment.work.order.base.OrderStateFragment;

import org.greenrobot.eventbus.Subscribe;

import static mobi.prironix.common.utils.DimensionUtils.ScreenOrientation.landscape;
import static mobi.prironix.common.utils.DimensionUtils.getScreenOrientation;
import static mobi.prironix.driver.component.Taximeter.ChangeStatusReason.click;
import static mobi.prironix.driver.utils.AppUtils.setOswaldTypeface;
import static mobi.prironix.driver.utils.TapTargetPromptUtils.rectViewPrompt;
import static mobi.prironix.driver.utils.TestUtils.isTestOrder;
import static org.greenrobot.eventbus.ThreadMode.MAIN_ORDERED;

public class State6OrderWaitingClientFragment extends AbstractOrderStateFragment implements MainActivityFragment, OrderStateFragment, HelpClickListener {

    /**
     * Taken in the constructor; it supplies the currency for the cost and the unit for the
     * distance on every refresh.
     */
    private final UnitsLocalStore unitsLocalStore;

    // Views
    private Button btnContinue;
    private Button btnCallToClient;
    private TextView tvFreeWaitingNotes;
    private ImageView ivDuration;
    private ImageView ivDistance;
    private TextView tvDuration;
    private UnitView uvDistance;

    /**
     * Set in customizeFragment and nulled in onDestroyView, so the timer, click handlers and event
     * handlers rely on it only between those two calls.
     */
    private Taximeter currentTaximeter;
    /**
     * Created in customizeFragment but only started in onResume and cancelled in onPause, so it
     * ticks just while the fragment is resumed.
     */
    private WaitingTimer waitingTimer;
    private TextView tvWaitingTimer;
    private UnitView uvToPayCost;

    public State6OrderWaitingClientFragment() {
        unitsLocalStore = getLocalStore(UnitsLocalStore.class);
    }

    public static State6OrderWaitingClientFragment newInstance() {
        return new State6OrderWaitingClientFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_work_state6_order_waiting;
    }

    @Override
    protected void findViews(View fragmentView) {

        tvOrderType = (TextView) fragmentView.findViewById(R.id.tv_order_type);
        uvToPayCost = (UnitView) fragmentView.findViewById(R.id.uv_to_pay_cost);
        ivDuration = (ImageView) fragmentView.findViewById(R.id.iv_duration);
        tvDuration = (TextView) fragmentView.findViewById(R.id.tv_duration);
        ivDistance = (ImageView) fragmentView.findViewById(R.id.iv_distance);
        uvDistance = (UnitView) fragmentView.findViewById(R.id.uv_distance);
        tvFreeWaitingNotes = (TextView) fragmentView.findViewById(R.id.tv_free_waiting_notes);
        tvWaitingTimer = (TextView) fragmentView.findViewById(R.id.tv_waiting_timer);
        btnContinue = (Button) fragmentView.findViewById(R.id.btn_continue);
        btnCallToClient = (Button) fragmentView.findViewById(R.id.btn_call_to_client);
    }

    @Override
    protected void customizeFragment(boolean stateRestored, @NonNull Bundle savedInstanceState) {
        // Registering here is what lets the two onEvent handlers below receive the REST result and
        // the automatic status change.
        eventBus.register(this);

        // In landscape the cost text is scaled by 0.7 to fit.
        if (getScreenOrientation(getContext()) == landscape) {
            uvToPayCost.setTextSizeChange(0.7f);
        }

        setOswaldTypeface(uvToPayCost, (PrironixApplication) getApplication(), Typeface.NORMAL);
        setOswaldTypeface(tvDuration, (PrironixApplication) getApplication(), Typeface.BOLD);
        setOswaldTypeface(uvDistance, (PrironixApplication) getApplication(), Typeface.BOLD);
        setOswaldTypeface(tvWaitingTimer, (PrironixApplication) getApplication(), Typeface.BOLD);

        btnContinue.setOnClickListener(view -> onBtnContinueClicked());
        btnCallToClient.setOnClickListener(view -> callToClient());

        // Duration and distance get the disabled taximeter colour and their icons 20% opacity;
        // updateTotalCost changes only their text, so this look stays for the view's life.
        tvDuration.setTextColor(getResources().getColor(R.color.disable_taxometer_data));
        uvDistance.setTextColor(getResources().getColor(R.color.disable_taxometer_data));

        ivDuration.setAlpha(0.2f);
        ivDistance.setAlpha(0.2f);

        currentTaximeter = TaximeterFactory.getCurrentTaximeter();
        setupHeader(currentTaximeter);

        // The call button is shown only when the taximeter was created from an order;
        // onHelpClicked later adds its prompt only if it is visible.
        if (currentTaximeter.isCreatedFromOrder()) {
            btnCallToClient.setVisibility(View.VISIBLE);
        } else {
            btnCallToClient.setVisibility(View.GONE);
        }

        // Fills the cost fields before the timer begins ticking in onResume.
        updateTotalCost();

        waitingTimer = new WaitingTimer();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The keep-screen-on flag is added together with the timer start and cleared together with
        // the cancel in onPause.
        waitingTimer.start();
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause() {
        super.onPause();

        waitingTimer.cancel();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void onBtnContinueClicked() {

        // The notification sound is stopped on every continue, manual or automatic, before any
        // branch is taken.
        NotificationSoundService.stopService(getContext());

        // Only the case free waiting available, created from an order and not a test order sends a
        // REST request and waits for its event; every other combination calls wentToDestination
        // right away.
        boolean freeWaitingTimeAvailable = currentTaximeter.getCurrentCost().isFreeWaitingTimeAvailable();
        if (freeWaitingTimeAvailable) {

            if (currentTaximeter.isCreatedFromOrder()) {
                // Both order branches, test or real, first post the stop event for the
                // waiting-for-reply timer of this order id.
                eventBus.post(new ClientReplyWaitingStopEvent(currentTaximeter.getIdOrder()));
                if (isTestOrder(currentTaximeter.getOriginalOrder())) {
                    wentToDestination();
                } else {
                    // The request is passed together with OrderChangeStatusResponseEvent.class,
                    // the event type the onEvent handler below listens for, so the move to the
                    // trip happens there.
                    startActionLoading(getString(R.string.change_order_status_processing),
                            OrderStatusRestManager.getOrderStatusRestService(currentTaximeter.getOriginalOrder())
                                    .wentToDestination(new OrderStateRequest(currentTaximeter.getIdOrder())),
                            OrderChangeStatusResponseEvent.class);
                }
            } else {
                wentToDestination();
            }
        } else {
            wentToDestination();
        }
    }

    private void wentToDestination() {

        // The taximeter is resumed with the click reason even when the path began from
        // AutoChangeOrderStatusEvent.
        TaximeterFactory.getCurrentTaximeter().resume(click);
        getMainActivity().setCurrentFragment(State7OrderActiveFragment.newInstance());

        // The event carries the order id from this fragment's own taximeter reference, read after
        // the fragment switch has been requested.
        eventBus.post(new OrderTripToDestinationEvent(currentTaximeter.getIdOrder()));
    }

    @Subscribe(threadMode = MAIN_ORDERED)
    public void onEvent(OrderChangeStatusResponseEvent event) {
        // An already processed status counts as success, so a repeated request for the same order
        // still moves on to the trip.
        if (event.isSuccess() || event.isAlreadyProcessed()) {
            wentToDestination();
        } else {
            // Any other failure goes to handleError and the screen stays in the waiting state.
            handleError(event);
        }
    }

    private void callToClient() {
        ShowDataActivity.showCallToClientContacts(this, btnCallToClient);
    }

    @Subscribe(threadMode = MAIN_ORDERED)
    public void onEvent(AutoChangeOrderStatusEvent event) {
        if (isFragmentStateValid()) {
            onBtnContinueClicked();
        }
    }

    /**
     * A duration of Long.MAX_VALUE milliseconds with a 1000 ms interval makes this a repeating
     * once-a-second refresh; onFinish is left empty.
     */
    private final class WaitingTimer extends CountDownTimer {

        private WaitingTimer() {
            super(Long.MAX_VALUE, 1000L);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // The clock shows waiting and idle time together, formatted with the same minutes and
            // seconds helper as the free waiting allowance.
            final int totalTime = currentTaximeter.getTotalClientWaitingAndIdleTime();
            tvWaitingTimer.setText(DateTimeUtils.toMinuteSecondsInterval(totalTime));

            updateTotalCost();
        }

        @Override
        public void onFinish() {
        }
    }

    /**
     * Reads one CurrentCost snapshot and uses it for the header, the cost colour, the total, the
     * duration and the distance, so they all match on each tick.
     */
    protected void updateTotalCost() {
        final CurrentCost currentCost = currentTaximeter.getCurrentCost();

        updateWaitingClientUI(currentCost);

        uvToPayCost.setValue(currentCost.getTotalCost(), unitsLocalStore.getNationalCurrency());

        tvDuration.setText(DateTimeUtils.toHourMinuteSecondsInterval(currentCost.getTotalDuration()));
        uvDistance.setValue(currentCost.getTotalDistance(), unitsLocalStore.getDistanceUnit());
    }

    private void updateWaitingClientUI(CurrentCost currentCost) {
        // With free waiting available the header says waiting for the client and the note shows
        // the allowance; the cost stays in the disabled colour until a waiting-time cost exists.
        if (currentCost.isFreeWaitingTimeAvailable()) {
            tvOrderType.setText(R.string.tv_waiting_client_header);
            tvFreeWaitingNotes.setText(getString(R.string.tv_free_waiting_notes, DateTimeUtils.toMinuteSecondsInterval(currentCost.getFreeWaitingTimeInSeconds())));
            tvFreeWaitingNotes.setVisibility(View.VISIBLE);

            if (currentCost.isWaitingClientTimeCostPresent()) {
                uvToPayCost.setTextColor(getResources().getColor(R.color.primary_text));
            } else {
                uvToPayCost.setTextColor(getResources().getColor(R.color.disable_taxometer_data));
            }

        } else {
            // Without free waiting the header switches to idle, the note is hidden and the cost
            // always uses the primary colour.
            uvToPayCost.setTextColor(getResources().getColor(R.color.primary_text));
            tvOrderType.setText(R.string.tv_idle_header);
            tvFreeWaitingNotes.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dropping both references here pairs with creating them in customizeFragment.
        currentTaximeter = null;
        waitingTimer = null;
    }

    @Override
    public void onHelpClicked() {
        // Help is refused with a short snackbar while data failed to load or a request is in
        // progress.
        if (isDataLoadingError() || isProgress()) {
            SnackbarUtils.showShortSnackbar(getContainer(), R.string.help_not_available);
        } else {

            final Activity activity = getMainActivity();

            boolean freeWaitingTimeAvailable = currentTaximeter.getCurrentCost().isFreeWaitingTimeAvailable();
            if (freeWaitingTimeAvailable) {

                // The timer prompt text depends on whether the taximeter came from an order or was
                // started as a plain taximeter.
                int helpWaitingTimerResId = currentTaximeter.isCreatedFromOrder() ?
                        R.string.help_order_waiting_timer_order_description :
                        R.string.help_order_waiting_timer_taximeter_description;

                // The sequence targets the timer, the call button if visible, then the continue
                // button twice: once for the manual continue and once for the automatic one.
                createTapTargetSequence()
                        .addPrompt(rectViewPrompt(activity, tvWaitingTimer,
                                R.string.help_order_waiting_timer_title, helpWaitingTimerResId))
                        .addIfVisible(btnCallToClient, () -> rectViewPrompt(activity, btnCallToClient,
                                R.string.help_order_waiting_call_to_client_title, R.string.help_order_waiting_call_to_client_description))
                        .addPrompt(rectViewPrompt(activity, btnContinue,
                                R.string.help_order_waiting_continue_order_title, R.string.help_order_waiting_continue_order_description))
                        .addPrompt(rectViewPrompt(activity, btnContinue,
                                R.string.help_order_waiting_continue_order_auto_title, R.string.help_order_waiting_continue_order_auto_description))
                        .show();
            } else {

                // The idle sequence has no call button prompt and uses the idle texts for the
                // timer and both continue prompts.
                createTapTargetSequence()
                        .addPrompt(rectViewPrompt(activity, tvWaitingTimer,
                                R.string.help_order_idle_timer_title, R.string.help_order_idle_timer_description))
                        .addPrompt(rectViewPrompt(activity, btnContinue,
                                R.string.help_order_idle_continue_order_title, R.string.help_order_idle_continue_order_description))
                        .addPrompt(rectViewPrompt(activity, btnContinue,
                                R.string.help_order_idle_continue_order_auto_title, R.string.help_order_idle_continue_order_auto_description))
                        .show();
            }
        }
    }

    /**
     * Event type for the result of the wentToDestination request, passed to startActionLoading and
     * handled by onEvent.
     */
    public static final class OrderChangeStatusResponseEvent extends AbstractRestResultEvent<EmptyBodyResponse> {
    }
}
