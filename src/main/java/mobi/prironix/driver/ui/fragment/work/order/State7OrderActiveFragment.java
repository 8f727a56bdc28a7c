/*
 * Runs the active-ride screen of an order by showing the current taximeter's cost, duration,
 * distance and destination, and refreshing them each second with a countdown timer that runs only
 * while the fragment is resumed. customizeFragment takes the taximeter from TaximeterFactory and
 * sets up the views in one of three ways: a by-taximeter order, an ordinary order, or a ride with
 * no order. Two single-choice dialogs, for rate category and navigator, report back through one
 * shared callback and are told apart by id. Idle swaps in the waiting-client state fragment, and
 * finish swaps in the result fragment.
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
import android.widget.TextView;
import android.widget.Toast;

import java.math.RoundingMode;
import java.util.List;

import mobi.prironix.common.model.logic.CurrencyUnit;
import mobi.prironix.common.model.order.CurrentCost;
import mobi.prironix.common.model.order.ServiceItem;
import mobi.prironix.common.storage.UnitsLocalStore;
import mobi.prironix.common.ui.dialog.SingleChoiceEnumDialog;
import mobi.prironix.common.ui.listener.HelpClickListener;
import mobi.prironix.common.ui.view.UnitView;
import mobi.prironix.common.utils.DateTimeUtils;
import mobi.prironix.common.utils.SnackbarUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.PrironixApplication;
import mobi.prironix.driver.component.Taximeter;
import mobi.prironix.driver.component.taximeter.impl.TaximeterFactory;
import mobi.prironix.driver.model.Order;
import mobi.prironix.driver.model.local.order.Navigator;
import mobi.prironix.driver.model.local.order.RateCategory;
import mobi.prironix.driver.model.rest.common.Rate;
import mobi.prironix.driver.storage.RateLocalStore;
import mobi.prironix.driver.storage.ServicesLocalStore;
import mobi.prironix.driver.storage.WorkSettingsLocalStore;
import mobi.prironix.driver.ui.activity.ShowDataActivity;
import mobi.prironix.driver.ui.dialog.ConfigureOrderServicesDialog;
import mobi.prironix.driver.ui.fragment.work.MainActivityFragment;
import mobi.prironix.driver.ui.fragment.work.order.base.AbstractOrderStateFragment;
import mobi.prironix.driver.ui.fragment.work.order.base.OrderStateFragment;
import mobi.prironix.driver.utils.AppUtils;
import mobi.prironix.driver.utils.TapTargetPromptUtils;

/**
 * Besides its own handlers, it receives results from the service configuration dialog and the enum
 * choice dialogs, and answers the help action with a guided prompt sequence.
 */
public class State7OrderActiveFragment extends AbstractOrderStateFragment
        implements MainActivityFragment, OrderStateFragment, HelpClickListener,
        ConfigureOrderServicesDialog.ConfigureOrderServicesDialogListener,
        SingleChoiceEnumDialog.SingleChoiceEnumClickListener {

    /**
     * Built from the simple class name plus a suffix, so onSingleChoiceEnumDialogItemClicked can
     * tell which of the two dialogs answered.
     */
    private static final String RATE_CATEGORY_SETUP_SINGLE_CHOICE_DIALOG_ID =
            State7OrderActiveFragment.class.getSimpleName() + "1";

    private static final String NAVIGATOR_SETUP_SINGLE_CHOICE_DIALOG_ID =
            State7OrderActiveFragment.class.getSimpleName() + "2";

    private final UnitsLocalStore unitsLocalStore = getLocalStore(UnitsLocalStore.class);

    private final WorkSettingsLocalStore workSettingsLocalStore =
            getLocalStore(WorkSettingsLocalStore.class);

    private final ServicesLocalStore servicesLocalStore =
            getLocalStore(ServicesLocalStore.class);

    private Button btnLaunchNavigator;
    private Button btnIdle;
    private Button btnChangeOrCallToClient;
    private Button btnFinish;

    private UnitView uvToPayCost;
    private TextView tvDuration;
    private UnitView uvDistance;
    private TextView tvDestination;
    private TextView tvNotes;

    private CurrencyUnit currency;

    /**
     * Set in customizeFragment and cleared in onDestroyView; the tick and most handlers use it
     * without a null check, so they depend on running between those two points.
     */
    private Taximeter currentTaximeter;
    /**
     * Created in customizeFragment but started only in onResume and cancelled in onPause.
     */
    private OrderTimer orderTimer;

    public static State7OrderActiveFragment newInstance() {
        return new State7OrderActiveFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_work_state7_order_active;
    }

    @Override
    protected void findViews(View view) {
        // tvOrderType is declared in the base class and is filled here with the fragment's own
        // views.
        tvOrderType = (TextView) view.findViewById(R.id.tv_order_type);

        uvToPayCost = (UnitView) view.findViewById(R.id.uv_to_pay_cost);
        tvDuration = (TextView) view.findViewById(R.id.tv_duration);
        uvDistance = (UnitView) view.findViewById(R.id.uv_distance);
        tvDestination = (TextView) view.findViewById(R.id.tv_destination);
        tvNotes = (TextView) view.findViewById(R.id.tv_notes);
        btnLaunchNavigator = (Button) view.findViewById(R.id.btn_launch_navigator);
        btnIdle = (Button) view.findViewById(R.id.btn_idle);
        btnChangeOrCallToClient = (Button) view.findViewById(R.id.btn_change_or_call_to_client);
        btnFinish = (Button) view.findViewById(R.id.btn_finish);
    }

    @Override
    protected void customizeFragment(boolean restored, @NonNull Bundle bundle) {
        // Must be set before the first setValue and updateCounters call, because both pass it as
        // the unit.
        currency = unitsLocalStore.getNationalCurrency();

        final Rate rate = getLocalStore(RateLocalStore.class).getRate();
        // The minimum rate cost is rounded to two places half up, so 12.345 shows as 12.35;
        // updateCounters below then overwrites it with the taximeter's total cost.
        uvToPayCost.setValue(rate.getMinCost().setScale(2, RoundingMode.HALF_UP), currency);

        AppUtils.setOswaldTypeface(uvToPayCost, (PrironixApplication) getApplication(), Typeface.NORMAL);

        AppUtils.setOswaldTypeface(tvDuration, (PrironixApplication) getApplication(), Typeface.BOLD);
        AppUtils.setOswaldTypeface(uvDistance, (PrironixApplication) getApplication(), Typeface.BOLD);

        btnLaunchNavigator.setOnClickListener(v -> onBtnLaunchNavigatorClicked());
        uvToPayCost.setOnClickListener(v -> onToPayCostClicked());
        btnIdle.setOnClickListener(this::onBtnIdleClicked);
        btnFinish.setOnClickListener(this::onBtnFinishClicked);

        // The same taximeter instance drives the header, the counters, the timer ticks and every
        // button handler in this fragment.
        currentTaximeter = TaximeterFactory.getCurrentTaximeter();
        orderTimer = new OrderTimer();

        setupHeader(currentTaximeter);
        updateCounters(currentTaximeter.getCurrentCost());

        // By-taximeter order: the destination is an in-city or out-city label that can be tapped.
        // Ordinary order: the fixed destination name, plus notes if present. No order: the middle
        // button configures services instead of calling the client.
        if (currentTaximeter.isCreatedFromOrder()) {
            final Order originalOrder = currentTaximeter.getOriginalOrder();

            if (originalOrder.isByTaximeterOrder()) {
                updateDestination();
                tvDestination.setOnClickListener(v -> onTvDestinationClicked());
            } else {
                tvDestination.setText(originalOrder.getCurrentDestination().getFullName());

                if (originalOrder.isNotesPresent()) {
                    tvNotes.setText(getString(R.string.order_notes,
                            originalOrder.getNotes()));
                    tvNotes.setVisibility(View.VISIBLE);
                } else {
                    tvNotes.setVisibility(View.GONE);
                }
            }

            // With an order behind the ride, the middle button calls the client instead of
            // changing services.
            btnChangeOrCallToClient.setText(R.string.btn_call);
            btnChangeOrCallToClient.setOnClickListener(v -> callToClient());
        } else {
            btnChangeOrCallToClient.setOnClickListener(v -> onBtnChangedClicked());
            tvDestination.setOnClickListener(v -> onTvDestinationClicked());
            tvNotes.setVisibility(View.GONE);

            updateDestination();
        }
    }

    /**
     * Shows only whether the taximeter counts the current location as inside the city, not an
     * address.
     */
    private void updateDestination() {
        tvDestination.setText(currentTaximeter.isCurrentLocationInCity()
                ? R.string.tv_in_city : R.string.tv_out_city);
    }

    private void onTvDestinationClicked() {
        // When the taximeter does not support a custom in-city location, the tap does nothing;
        // otherwise the dialog opens with the current category preselected.
        if (currentTaximeter.isCustomInCityLocationSupported()) {
            final RateCategory selectedItem = currentTaximeter.isCurrentLocationInCity()
                    ? RateCategory.in_city : RateCategory.out_city;

            SingleChoiceEnumDialog.show(this,
                    RATE_CATEGORY_SETUP_SINGLE_CHOICE_DIALOG_ID,
                    getString(R.string.tv_rate_category_select),
                    RateCategory.class, selectedItem);
        }
    }

    @Override
    public void onSingleChoiceEnumDialogItemClicked(@NonNull String dialogId, int which) {
        if (RATE_CATEGORY_SETUP_SINGLE_CHOICE_DIALOG_ID.equals(dialogId)) {
            // The index picks the enum constant by declaration order, so this relies on the dialog
            // listing RateCategory values in the order of values().
            final RateCategory rateCategory = RateCategory.values()[which];

            // Overrides the taximeter's own in-city decision, and the label is refreshed at once
            // rather than on the next tick.
            currentTaximeter.setCustomInCityLocation(rateCategory.isInCity());

            updateDestination();
        } else if (NAVIGATOR_SETUP_SINGLE_CHOICE_DIALOG_ID.equals(dialogId)) {
            final Navigator navigator = Navigator.values()[which];

            // The chosen navigator is stored before launching, so later taps skip the dialog via
            // hasNavigator.
            workSettingsLocalStore.setNavigator(navigator);

            openPresetNavigator(navigator);
        }
    }

    private void onBtnLaunchNavigatorClicked() {
        // Read before the hasNavigator check so that, when none is set, the stored value can still
        // be preselected in the dialog.
        Navigator navigator = workSettingsLocalStore.getNavigator();

        if (workSettingsLocalStore.hasNavigator()) {
            openPresetNavigator(navigator);
        } else {
            SingleChoiceEnumDialog.show(this,
                    NAVIGATOR_SETUP_SINGLE_CHOICE_DIALOG_ID,
                    getString(R.string.tv_navigator_select),
                    Navigator.class, navigator);
        }
    }

    private void openPresetNavigator(Navigator navigator) {
        // Ordinary orders get a route to the order's current destination; by-taximeter orders and
        // order-less rides only show the current location, and when that location is null a short
        // toast is shown instead.
        if (currentTaximeter.isCreatedFromOrder()) {
            final Order originalOrder = currentTaximeter.getOriginalOrder();

            if (originalOrder.isByTaximeterOrder()) {
                if (currentTaximeter.getCurrentLocation() != null) {
                    AppUtils.openNavigator(this, navigator,
                            navigator.createBuildShowCurrentIntent(currentTaximeter.getCurrentLocation()));
                } else {
                    Toast.makeText(getContext(), R.string.navigator_launch_failed, Toast.LENGTH_SHORT)
                            .show();
                }
            } else {
                AppUtils.openNavigator(this, navigator,
                        navigator.createBuildRouteIntent(originalOrder.getCurrentDestination().getLocationPoint()));
            }
        } else {
            if (currentTaximeter.getCurrentLocation() != null) {
                AppUtils.openNavigator(this, navigator,
                        navigator.createBuildShowCurrentIntent(currentTaximeter.getCurrentLocation()));
            } else {
                Toast.makeText(getContext(), R.string.navigator_launch_failed, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    private void onToPayCostClicked() {
        // Guarded because currentTaximeter is cleared in onDestroyView and a click could arrive
        // after that.
        if (currentTaximeter != null) {
            ShowDataActivity.showTotalCostDetails(this, uvToPayCost, currentTaximeter.getCurrentCost());
        }
    }

    private void onBtnChangedClicked() {
        // The dialog opens only when payment services exist; its result returns through
        // onOrderServicesConfigured.
        if (servicesLocalStore.hasPaymentServices()) {
            ConfigureOrderServicesDialog.show(this, currentTaximeter.getServices());
        } else {
            SnackbarUtils.showMediumSnackbar(getContainer(), R.string.no_payment_services);
        }
    }

    private void callToClient() {
        ShowDataActivity.showCallToClientContacts(this, btnChangeOrCallToClient);
    }

    @Override
    public void onOrderServicesConfigured(@NonNull List<ServiceItem> services) {
        // The new service list goes to the taximeter, and the cost shown picks it up on the next
        // timer tick.
        currentTaximeter.updateServices(services);
    }

    private void onBtnIdleClicked(View view) {
        // Disabled at once so a second tap cannot run idle again before the fragment is replaced.
        view.setClickable(false);

        currentTaximeter.idle(Taximeter.ChangeStatusReason.click);

        getMainActivity().setCurrentFragment(State6OrderWaitingClientFragment.newInstance());
    }

    private void onBtnFinishClicked(View view) {
        view.setClickable(false);

        // The taximeter is suspended before the destination index moves on, so an order with
        // several stops points at its next stop when the result fragment takes over.
        currentTaximeter.suspend(Taximeter.ChangeStatusReason.click);

        if (currentTaximeter.isCreatedFromOrder()) {
            currentTaximeter.getOriginalOrder().incrementCurrentDestinationIndex();
        }

        getMainActivity().setCurrentFragment(State8OrderResultFragment.newInstance());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The timer ticks and the screen stays on only while this fragment is in the foreground;
        // onPause reverses both.
        orderTimer.start();

        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause() {
        super.onPause();
        orderTimer.cancel();

        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Cost is shown in the national currency, duration as hours, minutes and seconds, and distance
     * in the stored distance unit.
     */
    private void updateCounters(CurrentCost currentCost) {
        uvToPayCost.setValue(currentCost.getTotalCost(), currency);
        tvDuration.setText(DateTimeUtils.toHourMinuteSecondsInterval(currentCost.getTotalDuration()));
        uvDistance.setValue(currentCost.getTotalDistance(), unitsLocalStore.getDistanceUnit());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // onPause has already cancelled the timer by now, so no tick can reach these cleared
        // references.
        currentTaximeter = null;
        orderTimer = null;
        currency = null;
    }

    @Override
    public void onHelpClicked() {
        // Help is refused while loading has failed or progress is shown, since the views it points
        // at may not be ready.
        if (isDataLoadingError() || isProgress()) {
            SnackbarUtils.showShortSnackbar(getContainer(), R.string.help_not_available);
            return;
        }

        final Activity activity = getMainActivity();
        // The change-order prompt is added only for order-less rides, the only case where that
        // button changes services rather than calling the client.
        final boolean canChangeOrder = !currentTaximeter.isCreatedFromOrder();

        createTapTargetSequence()
                .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, uvToPayCost,
                        R.string.help_order_active_to_pay_cost_title,
                        R.string.help_order_active_to_pay_cost_description))
                .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, btnLaunchNavigator,
                        R.string.help_order_active_route_title,
                        R.string.help_order_active_route_description))
                .addIfTrue(canChangeOrder, () -> TapTargetPromptUtils.rectViewPrompt(activity, btnChangeOrCallToClient,
                        R.string.help_order_active_change_order_title,
                        R.string.help_order_active_change_order_description))
                .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, btnIdle,
                        R.string.help_order_active_idle_title,
                        R.string.help_order_active_idle_description))
                .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, btnFinish,
                        R.string.help_order_active_finish_title,
                        R.string.help_order_active_finish_description))
                .show();
    }

    // Refreshes the counters and destination once a second while the fragment is resumed.
    private final class OrderTimer extends CountDownTimer {

        /**
         * A total of Long.MAX_VALUE milliseconds means the timer never finishes in practice, so it
         * ticks every 1000 ms until cancelled in onPause.
         */
        private OrderTimer() {
            super(Long.MAX_VALUE, 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Follows the customizeFragment branches: only by-taximeter orders and order-less
            // rides show the in-city label that can change while driving, while an ordinary
            // order's fixed destination is left alone.
            updateCounters(currentTaximeter.getCurrentCost());

            if (currentTaximeter.isCreatedFromOrder()) {
                if (currentTaximeter.getOriginalOrder().isByTaximeterOrder()) {
                    updateDestination();
                }
            } else {
                updateDestination();
            }
        }

        /**
         * Left empty because the timer is only ever stopped by cancel, never by running out.
         */
        @Override
        public void onFinish() {
        }
    }
}
