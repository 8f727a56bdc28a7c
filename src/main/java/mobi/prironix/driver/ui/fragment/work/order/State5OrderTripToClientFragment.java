/*
 * Shows the driver's trip to the client for the current order. It reads the order and running cost
 * from the current taximeter, then fills in the header, pickup address, cost, elapsed duration,
 * distance and a countdown of the normal trip-to-client interval, refreshing the counters every
 * second while the fragment is resumed. Buttons open a navigator route to the departure point,
 * show client contacts, or report arrival. Arrival starts client waiting on the taximeter; test
 * orders switch straight to the waiting-client screen, while real orders first send a status
 * request and switch only when the response event reports success or that the request was already
 * processed.
 */
package mobi.prironix.driver.ui.fragment.work.order;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import mobi.prironix.common.event.AbstractRestResultEvent;
import mobi.prironix.common.model.logic.CurrencyUnit;
import mobi.prironix.common.model.order.CurrentCost;
import mobi.prironix.common.model.rest.common.EmptyBodyResponse;
import mobi.prironix.common.storage.UnitsLocalStore;
import mobi.prironix.common.ui.dialog.SingleChoiceEnumDialog;
import mobi.prironix.common.ui.listener.HelpClickListener;
import mobi.prironix.common.ui.view.IconnableTextView;
import mobi.prironix.common.ui.view.UnitView;
import mobi.prironix.common.utils.DateTimeUtils;
import mobi.prironix.common.utils.DimensionUtils;
import mobi.prironix.common.utils.DimensionUtils.ScreenOrientation;
import mobi.prironix.common.utils.DimensionUtils.ScreenSize;
import mobi.prironix.driver.R;
import mobi.prironix.driver.PrironixApplication;
import mobi.prironix.driver.component.Taximeter;
import mobi.prironix.driver.component.Taximeter.ChangeStatusReason;
import mobi.prironix.driver.component.taximeter.impl.TaximeterFactory;
import mobi.prironix.driver.component.timer.ClientReplyWaitingTimer.ClientReplyWaitingStartEvent;
import mobi.prironix.driver.event.order.state.OrderWaitingForClientEvent;
import mobi.prironix.driver.model.Order;
import mobi.prironix.driver.model.local.order.Navigator;
import mobi.prironix.driver.model.rest.request.work.order.OrderStateRequest;
import mobi.prironix.driver.service.NotificationSoundService;
import mobi.prironix.driver.storage.WorkSettingsLocalStore;
import mobi.prironix.driver.ui.activity.MainActivity;
import mobi.prironix.driver.ui.activity.ShowDataActivity;
import mobi.prironix.driver.ui.fragment.work.MainActivityFragment;
import mobi.prironix.driver.ui.fragment.work.order.base.AbstractOrderStateFragment;
import mobi.prironix.driver.ui.fragment.work.order.base.OrderStateFragment;
import mobi.prironix.driver.utils.TestUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static mobi.prironix.common.utils.SnackbarUtils.showShortSnackbar;
import static mobi.prironix.driver.rest.OrderStatusRestManager.getOrderStatusRestService;
import static mobi.prironix.driver.utils.AppUtils.openNavigator;
import static mobi.prironix.driver.utils.AppUtils.setOswaldTypeface;
import static mobi.prironix.driver.utils.TapTargetPromptUtils.rectViewPrompt;

public class State5OrderTripToClientFragment extends AbstractOrderStateFragment implements MainActivityFragment,
        OrderStateFragment, HelpClickListener, SingleChoiceEnumDialog.SingleChoiceEnumClickListener {

    /**
     * Built from the class simple name plus "1". The dialog click callback compares against it, so
     * clicks from any other single-choice dialog routed to this listener are ignored.
     */
    private static final String NAVIGATOR_SETUP_SINGLE_CHOICE_DIALOG_ID =
            State5OrderTripToClientFragment.class.getSimpleName() + "1";

    /**
     * Both stores are fetched when the instance is constructed, before any view exists, and are
     * used for the whole lifetime of the fragment.
     */
    private final UnitsLocalStore unitsLocalStore = getLocalStore(UnitsLocalStore.class);
    private final WorkSettingsLocalStore workSettingsLocalStore = getLocalStore(WorkSettingsLocalStore.class);
    private ScrollView scrollView;
    private IconnableTextView tvFrom;
    private Button btnRouteToClient;
    private Button btnCallToClient;
    private Button btnWaitingClient;
    private TextView tvWaitingTimer;
    private TextView tvDuration;
    private UnitView uvDistance;
    private UnitView uvToPayCost;
    private Taximeter currentTaximeter;
    private CurrencyUnit currency;
    private Order currentOrder;
    private OrderTimer orderTimer;
    /**
     * Seconds the driver is expected to need to reach the client. The value is loaded for either
     * the test or the real flow, and updateCounters subtracts the elapsed to-client time from it
     * to drive the countdown.
     */
    private int toClientTripNormalIntervalInSeconds;
    /**
     * True when the current order is a test order. It selects the test trip interval and makes
     * arrival skip the REST call.
     */
    private boolean isTestWorkFlow;

    @SuppressWarnings("WeakerAccess")
    public State5OrderTripToClientFragment() {}

    public static State5OrderTripToClientFragment newInstance() {
        return new State5OrderTripToClientFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_work_state5_order_trip_to_client;
    }

    @Override
    protected void findViews(final View view) {
        tvOrderType = (TextView) view.findViewById(R.id.tv_order_type);
        uvToPayCost = (UnitView) view.findViewById(R.id.uv_to_pay_cost);
        tvDuration = (TextView) view.findViewById(R.id.tv_duration);
        uvDistance = (UnitView) view.findViewById(R.id.uv_distance);
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        tvFrom = (IconnableTextView) view.findViewById(R.id.tv_from);
        btnRouteToClient = (Button) view.findViewById(R.id.btn_route_to_client);
        tvWaitingTimer = (TextView) view.findViewById(R.id.tv_waiting_timer);
        btnCallToClient = (Button) view.findViewById(R.id.btn_call_to_client);
        btnWaitingClient = (Button) view.findViewById(R.id.btn_waiting_client);
    }

    @Override
    protected void customizeFragment(final boolean isRestored, @NonNull final Bundle savedInstanceState) {
        // Registration lets onEvent receive the OrderChangeStatusResponseEvent produced by the
        // arrival request.
        eventBus.register(this);
        final ScreenSize screenSize = DimensionUtils.getScreenSize(getContext());
        // Screens smaller than large hide the cost view entirely. They also scroll to the bottom
        // after layout, which is why the scroll runs in post rather than immediately.
        if (screenSize.compareTo(ScreenSize.large) < 0) {
            uvToPayCost.setVisibility(View.GONE);
            scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
        } else if (DimensionUtils.getScreenOrientation(getContext()) == ScreenOrientation.landscape) {
            uvToPayCost.setTextColor(getResources().getColor(R.color.disable_taxometer_data));
            uvToPayCost.setTextSizeChange(0.7f);
        } else {
            uvToPayCost.setTextColor(getResources().getColor(R.color.disable_taxometer_data));
        }
        currency = unitsLocalStore.getNationalCurrency();
        setOswaldTypeface(uvToPayCost, (PrironixApplication) getApplication(), Typeface.BOLD);
        setOswaldTypeface(tvDuration, (PrironixApplication) getApplication(), Typeface.BOLD);
        setOswaldTypeface(uvDistance, (PrironixApplication) getApplication(), Typeface.BOLD);
        setOswaldTypeface(tvWaitingTimer, (PrironixApplication) getApplication(), Typeface.BOLD);
        btnRouteToClient.setOnClickListener(v -> showRouteToClient());
        btnCallToClient.setOnClickListener(v -> callToClient());
        btnWaitingClient.setOnClickListener(v -> waitingClient());
        uvToPayCost.setOnClickListener(v -> onToPayCostClicked());
        // The taximeter must be obtained first, because the order, the test flag, the trip
        // interval and the first counter update all read from it.
        currentTaximeter = TaximeterFactory.getCurrentTaximeter();
        currentOrder = currentTaximeter.getOriginalOrder();
        isTestWorkFlow = TestUtils.isTestOrder(currentOrder);
        toClientTripNormalIntervalInSeconds = workSettingsLocalStore.getToClientTripNormalIntervalInSeconds(isTestWorkFlow);
        orderTimer = new OrderTimer();
        setupHeader(currentOrder);
        setupOrderContent();
        updateCounters(currentTaximeter.getCurrentCost());
        // The arrival button ignores taps for the first second after the screen is set up, so a
        // tap that lands right as this screen replaces the previous one does not report arrival by
        // mistake.
        btnWaitingClient.setClickable(false);
        btnWaitingClient.postDelayed(() -> btnWaitingClient.setClickable(true), 1000);
    }

    private void setupOrderContent() {
        uvToPayCost.setValue(currentTaximeter.getCurrentCost().getFinalToPayCost(), currency);
        tvFrom.setText(currentOrder.getDeparture().getFullName());
    }

    private void onToPayCostClicked() {
        ShowDataActivity.showTotalCostDetails(this, uvToPayCost, currentTaximeter.getCurrentCost());
    }

    private void callToClient() {
        ShowDataActivity.showCallToClientContacts(this, btnCallToClient);
    }

    private void waitingClient() {
        // The notification sound is stopped and the taximeter is switched to waiting before any
        // network call. The local state changes even if the later status request fails.
        NotificationSoundService.stopService(getContext());
        currentTaximeter.startWaitingClient(ChangeStatusReason.click);
        eventBus.post(new ClientReplyWaitingStartEvent(currentTaximeter.getIdOrder()));
        if (isTestWorkFlow) {
            getMainActivity().setCurrentFragment(State6OrderWaitingClientFragment.newInstance());
            eventBus.post(new OrderWaitingForClientEvent(currentOrder.getIdOrder()));
        } else {
            // Shows a progress message while the request runs. The event class passed here is the
            // one onEvent subscribes to, which is how the result returns to this fragment.
            startActionLoading(
                    getString(R.string.change_order_status_processing),
                    getOrderStatusRestService(currentOrder).waitingClient(new OrderStateRequest(currentOrder.getIdOrder())),
                    OrderChangeStatusResponseEvent.class);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(final OrderChangeStatusResponseEvent event) {
        // An already-processed response is treated like success, so a repeated arrival request
        // still moves the driver on to the waiting-client screen instead of showing an error.
        if (event.isSuccess() || event.isAlreadyProcessed()) {
            getMainActivity().setCurrentFragment(State6OrderWaitingClientFragment.newInstance());
            eventBus.post(new OrderWaitingForClientEvent(currentOrder.getIdOrder()));
        } else {
            handleError(event);
        }
    }

    private void showRouteToClient() {
        // The stored navigator is read even when none has been chosen yet, because it is passed to
        // the dialog as the preselected item.
        final Navigator navigator = workSettingsLocalStore.getNavigator();
        if (workSettingsLocalStore.hasNavigator()) {
            openPresetNavigator(navigator);
        } else {
            SingleChoiceEnumDialog.show(this,
                    NAVIGATOR_SETUP_SINGLE_CHOICE_DIALOG_ID,
                    getString(R.string.tv_navigator_select),
                    Navigator.class,
                    navigator);
        }
    }

    @Override
    public void onSingleChoiceEnumDialogItemClicked(@NonNull final String dialogId, final int position) {
        if (NAVIGATOR_SETUP_SINGLE_CHOICE_DIALOG_ID.equals(dialogId)) {
            // The position indexes Navigator.values(), so the dialog items must appear in enum
            // declaration order. The choice is saved, so later route taps skip the dialog.
            final Navigator navigator = Navigator.values()[position];
            workSettingsLocalStore.setNavigator(navigator);
            openPresetNavigator(navigator);
        }
    }

    private void openPresetNavigator(final Navigator navigator) {
        // The route is always built to the order's departure point, which is the client pickup
        // location.
        openNavigator(this, navigator, navigator.createBuildRouteIntent(currentOrder.getDeparture().getLocationPoint()));
    }


    @CallSuper
    @Override
    public void onResume() {
        super.onResume();
        // The timer runs only between onResume and onPause, and the keep-screen-on flag is set and
        // cleared as a matching pair.
        orderTimer.start();
        getActivity().getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @CallSuper
    @Override
    public void onPause() {
        super.onPause();
        orderTimer.cancel();
        getActivity().getWindow().clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void updateCounters(final CurrentCost cost) {
        tvDuration.setText(DateTimeUtils.toHourMinuteSecondsInterval(cost.getTotalDuration()));
        uvDistance.setValue(cost.getTotalDistance(), unitsLocalStore.getDistanceUnit());
        // Example: with a 600-second interval and 540 seconds already spent, the timer shows 60
        // seconds left. If the one-minute warning threshold is 60, the text turns red. Once the
        // remainder is zero or below, the empty-duration placeholder is shown in red.
        final int timerInSeconds = toClientTripNormalIntervalInSeconds - cost.getTotalToClientTripDuration();
        if (timerInSeconds > 0) {
            tvWaitingTimer.setText(DateTimeUtils.toMinuteSecondsInterval(timerInSeconds));
            if (timerInSeconds <= workSettingsLocalStore.getOneMinuteWarningDuringToClientTripDurationInSeconds()) {
                tvWaitingTimer.setTextColor(getResources().getColor(R.color.error));
            }
        } else {
            tvWaitingTimer.setText(R.string.empty_duration_hh_mm);
            tvWaitingTimer.setTextColor(getResources().getColor(R.color.error));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // References are released here. The timer has already been cancelled in onPause, so no
        // tick should run against the null taximeter.
        currentTaximeter = null;
        orderTimer = null;
        currency = null;
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    public void onHelpClicked() {
        // Help prompts are offered only when no loading error occurred and no request is in
        // progress; otherwise a short snackbar explains that help is unavailable.
        if (!isDataLoadingError() && !isProgress()) {
            final MainActivity activity = getMainActivity();
            // Prompts are shown in sequence: route button, countdown, call button, then the
            // arrival button.
            createTapTargetSequence().addPrompt(
                    rectViewPrompt(activity, btnRouteToClient, R.string.help_order_to_client_route_title,
                            R.string.help_order_to_client_route_description))
                    .addPrompt(rectViewPrompt(activity, tvWaitingTimer, R.string.help_order_to_client_timer_title,
                            R.string.help_order_to_client_timer_description))
                    .addPrompt(rectViewPrompt(activity, btnCallToClient, R.string.help_order_to_client_call_to_client_title,
                            R.string.help_order_to_client_call_to_client_description))
                    .addPrompt(rectViewPrompt(activity, btnWaitingClient, R.string.help_order_to_client_waiting_title,
                            R.string.help_order_to_client_waiting_description))
                    .show();
        } else {
            showShortSnackbar(getContainer(), R.string.help_not_available);
        }
    }

    /**
     * Result type for the waitingClient status request, carrying an empty body. It is public and
     * static so the event bus can deliver it to onEvent.
     */
    public static final class OrderChangeStatusResponseEvent extends AbstractRestResultEvent<EmptyBodyResponse> {}

    private final class OrderTimer extends CountDownTimer {

        private OrderTimer() {
            // Long.MAX_VALUE as the duration means the countdown effectively never finishes, so
            // onFinish stays empty. It ticks every 1000 ms until cancelled.
            super(Long.MAX_VALUE, 1000);
        }

        @Override
        public void onTick(final long millisUntilFinished) {
            // Each tick re-reads the taximeter's current cost, so the display follows the
            // taximeter rather than counting locally.
            updateCounters(currentTaximeter.getCurrentCost());
        }

        @Override
        public void onFinish() {}
    }
}
