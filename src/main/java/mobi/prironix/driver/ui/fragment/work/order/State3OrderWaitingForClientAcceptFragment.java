/*
 * Shows the driver a countdown while an offer they accepted waits for the client, then moves the
 * order on to the next state. customizeFragment registers on the event bus and builds a
 * WaitingTimer from the order stored in the arguments. onResume starts that timer and onPause
 * cancels it, so the countdown runs only while the screen is in the foreground. When the time runs
 * out, the test workflow posts a taximeter creation event directly, while the normal workflow asks
 * the REST service for the offer status and reacts to the response event. A cancel click or an
 * OfferRejectedEvent for this offer posts OrderRejectedEvent, removal of this order from the DB
 * returns to State1OrdersActiveListFragment, and OrderAcceptedEvent switches to
 * State4OrderAcceptedFragment.
 */
package mobi.prironix.driver.ui.fragment.work.order;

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
import mobi.prironix.common.model.logic.OfferStatus;
import mobi.prironix.common.model.rest.common.EmptyBodyResponse;
import mobi.prironix.common.rest.RestService;
import mobi.prironix.common.ui.listener.HelpClickListener;
import mobi.prironix.common.utils.DateTimeUtils;
import mobi.prironix.common.utils.DimensionUtils;
import mobi.prironix.common.utils.SnackbarUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.PrironixApplication;
import mobi.prironix.driver.event.order.state.OfferRejectedEvent;
import mobi.prironix.driver.event.order.state.OrderAcceptedEvent;
import mobi.prironix.driver.event.order.state.OrderMissingEvent;
import mobi.prironix.driver.event.order.state.OrderRejectedEvent;
import mobi.prironix.driver.event.order.state.internal.OrderRemovedFromDBEvent;
import mobi.prironix.driver.event.taximeter.ToCreateOrderTaxometerEvent;
import mobi.prironix.driver.model.Order;
import mobi.prironix.driver.model.rest.response.work.OfferStatusResponse;
import mobi.prironix.driver.rest.OrderRestService;
import mobi.prironix.driver.ui.activity.MainActivity;
import mobi.prironix.driver.ui.fragment.work.MainActivityFragment;
import mobi.prironix.driver.ui.fragment.work.order.base.AbstractOrderStateFragment;
import mobi.prironix.driver.ui.fragment.work.order.base.OrderStateFragment;
import mobi.prironix.driver.utils.AppUtils;
import mobi.prironix.driver.utils.TapTargetPromptUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.Instant;
import org.joda.time.Seconds;

/**
 * State 3
 * Driver accepted offer and was redirected here
 * <p/>
 * Driver can:
 * <ul>
 * <li> Cancel offer</li>
 * <li> See time left till rejecting an offer</li>
 * <li> Wait 45 sec to setup order to taximeter</li>
 * </ul>
 */
public class State3OrderWaitingForClientAcceptFragment extends AbstractOrderStateFragment implements MainActivityFragment, OrderStateFragment, HelpClickListener {

    /**
     * Argument keys: the order, the offer id and the test flag are read back from the arguments
     * bundle on every use and are never kept in fields, so they are available again whenever the
     * fragment is recreated from its arguments.
     */
    private static final String CURRENT_ORDER = "crord";
    private static final String ID_OFFER = "iof";
    protected static final String TEST_WORKFLOW = "tswfw";

    private Button btnCancelOffer;
    private ImageView ivIcon;
    private TextView tvWaitingTimer;
    private WaitingTimer waitingTimer;

    /**
     * idOffer is used for both REST calls and to match incoming OfferRejectedEvents, and
     * currentOrder supplies the offer time that drives the countdown.
     */
    public static State3OrderWaitingForClientAcceptFragment newInstance(boolean testWorkflow, String idOffer, Order currentOrder) {
        Bundle args = new Bundle();
        args.putParcelable(CURRENT_ORDER, currentOrder);
        args.putBoolean(TEST_WORKFLOW, testWorkflow);
        args.putString(ID_OFFER, idOffer);

        State3OrderWaitingForClientAcceptFragment fragment = new State3OrderWaitingForClientAcceptFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_work_state3_order_waiting_for_client_accept;
    }

    @Override
    protected void findViews(View rootView) {
        ivIcon = (ImageView) rootView.findViewById(R.id.iv_icon);
        tvOrderType = (TextView) rootView.findViewById(R.id.tv_order_type);
        tvWaitingTimer = (TextView) rootView.findViewById(R.id.tv_waiting_timer);
        btnCancelOffer = (Button) rootView.findViewById(R.id.btn_cancel_offer);
    }

    @Override
    protected void customizeFragment(boolean isRestoredState, @NonNull Bundle savedInstanceState) {
        eventBus.register(this);
        if (DimensionUtils.getScreenOrientation(getContext()) == DimensionUtils.ScreenOrientation.landscape) {
            ivIcon.setVisibility(View.GONE);
        }
        AppUtils.setOswaldTypeface(tvWaitingTimer, (PrironixApplication) getApplication(), Typeface.BOLD);
        btnCancelOffer.setOnClickListener(view -> cancelOffer());
        // Both the order header background and the orientation check are applied on every
        // customization, so the landscape layout always hides the icon.
        tvOrderType.setBackground(getResources().getDrawable(R.drawable.background_order_header_concurrent));

        Order currentOrder = getCurrentOrder();
        // The timer is only built here and is started in onResume, so customizeFragment must run
        // before the first onResume or waitingTimer will be null.
        waitingTimer = new WaitingTimer(currentOrder);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because each tick recomputes the remaining time from the wall clock and the offer time,
        // restarting after a pause shows the true time left rather than resuming a stale count.
        waitingTimer.start();
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause() {
        super.onPause();
        waitingTimer.cancel();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The test workflow rejects locally without any network call; otherwise the cancelOffer call
     * is paired with CancelOfferResponseEvent, the type handled by the onEvent method below.
     */
    private void cancelOffer() {
        if (isTestWorkflow()) {
            startActionLoading(getString(R.string.change_order_status_processing));
            eventBus.post(new OrderRejectedEvent(getCurrentOrder().getIdOrder(), true));
        } else {
            startActionLoading(getString(R.string.order_offer_processing),
                    RestService.getService(OrderRestService.class).cancelOffer(getArguments().getString(ID_OFFER)),
                    CancelOfferResponseEvent.class);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(CancelOfferResponseEvent event) {
        if (event.isSuccess()) {
            eventBus.post(new OrderRejectedEvent(getCurrentOrder().getIdOrder(), true));
        } else {
            handleError(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(OrderRemovedFromDBEvent event) {
        // Only the removal of this screen's own order switches back to the active list, and
        // removals of other orders are ignored.
        if (getCurrentOrder().getIdOrder().equals(event.getIdOrder())) {
            getMainActivity().setCurrentFragment(State1OrdersActiveListFragment.newInstance(isTestWorkflow()));
        }
    }

    /**
     * Called once from WaitingTimer.onTick when the remaining seconds reach zero or below.
     */
    private void waitingForClientAcceptTimedOut() {
        if (isTestWorkflow()) {
            startActionLoading(getString(R.string.accept_order_processing));
            eventBus.post(new ToCreateOrderTaxometerEvent(getCurrentOrder()));
        } else {
            startActionLoading(getString(R.string.order_offer_processing),
                    RestService.getService(OrderRestService.class).getOfferStatus(getArguments().getString(ID_OFFER)),
                    OfferStatusResponseEvent.class);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(OfferStatusResponseEvent event) {
        if (event.isSuccess()) {
            // Any status other than accepted is treated as the order having gone missing.
            if (event.getModel().getStatus() == OfferStatus.accepted) {
                startActionLoading(getString(R.string.accept_order_processing));
                eventBus.post(new ToCreateOrderTaxometerEvent(getCurrentOrder()));
            } else {
                eventBus.post(new OrderMissingEvent(getCurrentOrder().getIdOrder(), true));
            }
        } else {
            handleError(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(OfferRejectedEvent event) {
        // Rejections of other offers are ignored, and only an id equal to this screen's offer id
        // rejects the order.
        if (event.getIdOffer().equals(getArguments().getString(ID_OFFER))) {
            eventBus.post(new OrderRejectedEvent(getCurrentOrder().getIdOrder(), true));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(OrderAcceptedEvent event) {
        // Switches on any OrderAcceptedEvent, without comparing its order id to the current order.
        getMainActivity().setCurrentFragment(State4OrderAcceptedFragment.newInstance());
    }

    public Order getCurrentOrder() {
        return getArguments().getParcelable(CURRENT_ORDER);
    }

    public boolean isTestWorkflow() {
        // Defaults to false when the flag is absent from the arguments.
        return getArguments().getBoolean(TEST_WORKFLOW, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onPause has already cancelled the timer by this point, so dropping the reference only
        // releases it together with the view.
        waitingTimer = null;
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
        createTapTargetSequence()
                .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, tvWaitingTimer,
                        R.string.help_wait_for_client_accept_timer_title,
                        R.string.help_wait_for_client_accept_timer_description))
                .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, btnCancelOffer,
                        R.string.help_cancel_offer_title,
                        R.string.help_cancel_offer_description))
                .show();
    }

    private final class WaitingTimer extends CountDownTimer {

        /**
         * Length of the client-accept window, counted from the order's offer time.
         */
        private static final int TIMEOUT_IN_SECONDS = 45;
        private final Instant offerTime;

        private WaitingTimer(Order order) {
            // With Long.MAX_VALUE as the duration the timer never reaches onFinish in practice,
            // and it ticks every 1000 ms until cancel is called.
            super(Long.MAX_VALUE, 1000);
            offerTime = order.getOfferTime();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // For an offer made 30 s ago, secondsBetween(now, offerTime) is -30, its absolute
            // value is 30, and 45 - 30 leaves 15 seconds to show; at 45 s or later the result is 0
            // or below and the timeout path runs.
            int secondsLeft = TIMEOUT_IN_SECONDS - Math.abs(Seconds.secondsBetween(Instant.now(), offerTime).getSeconds());
            if (secondsLeft <= 0) {
                waitingForClientAcceptTimedOut();
                // Cancelling right after the timeout call stops later ticks from sending the
                // status request or taximeter event a second time.
                cancel();
            } else {
                tvWaitingTimer.setText(DateTimeUtils.toMinuteSecondsInterval(secondsLeft));
            }
        }

        @Override
        public void onFinish() {
        }
    }

    /**
     * REST result event types: CancelOfferResponseEvent carries an empty body, and
     * OfferStatusResponseEvent carries the offer status that onEvent checks against
     * OfferStatus.accepted.
     */
    public static final class CancelOfferResponseEvent extends AbstractRestResultEvent<EmptyBodyResponse> {

    }

    public static final class OfferStatusResponseEvent extends AbstractRestResultEvent<OfferStatusResponse> {

    }
}
