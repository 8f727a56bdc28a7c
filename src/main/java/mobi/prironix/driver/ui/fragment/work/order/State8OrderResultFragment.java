/*
 * Shows the finished trip's amount to pay, duration and distance, and lets the driver resume the
 * trip, change the amount once, rate the client, open the cost breakdown or complete the trip.
 * Completing a trip started from an order calls completeOrder, then in OrderResultResponseEvent
 * saves history on the server, then in NewHistoryOrderCreatedEvent writes the local history on a
 * background thread, and finally posts OrderCompletedEvent. Test order ids skip straight to
 * OrderCompletedEvent, and trips run by the taximeter alone go straight to the server save, after
 * an optional confirm dialog. The end time and the order type ordinal ride through each step in
 * Bundles under the short key constants. The shared currentTaximeter is fetched in
 * customizeFragment and nulled in onDestroyView.
 */
package mobi.prironix.driver.ui.fragment.work.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import mobi.prironix.common.converter.PersistConverter;
import mobi.prironix.common.event.AbstractRestResultEvent;
import mobi.prironix.common.model.location.DeparturePoint;
import mobi.prironix.common.model.location.DestinationPoint;
import mobi.prironix.common.model.location.LocationPoint;
import mobi.prironix.common.model.location.TripPoint;
import mobi.prironix.common.model.logic.ExOrderStatus;
import mobi.prironix.common.model.logic.OrderType;
import mobi.prironix.common.model.order.CurrentCost;
import mobi.prironix.common.model.rest.common.EmptyBodyResponse;
import mobi.prironix.common.model.restriction.DecimalRestrictions;
import mobi.prironix.common.model.ui.InputValueParams;
import mobi.prironix.common.rest.RestService;
import mobi.prironix.common.storage.LocationLocalStore;
import mobi.prironix.common.storage.UnitsLocalStore;
import mobi.prironix.common.ui.dialog.ConfirmDialog;
import mobi.prironix.common.ui.listener.HelpClickListener;
import mobi.prironix.common.ui.view.UnitView;
import mobi.prironix.common.utils.DateTimeUtils;
import mobi.prironix.common.utils.EncodeUtils;
import mobi.prironix.common.utils.FormatUtils;
import mobi.prironix.common.utils.SnackbarUtils;
import mobi.prironix.driver.ComponentFactory;
import mobi.prironix.driver.R;
import mobi.prironix.driver.PrironixApplication;
import mobi.prironix.driver.component.Taximeter;
import mobi.prironix.driver.component.taximeter.impl.TaximeterFactory;
import mobi.prironix.driver.event.StopWorkDemoEvent;
import mobi.prironix.driver.event.UpdateNavigationDrawerHeaderEvent;
import mobi.prironix.driver.event.order.state.OrderCompletedEvent;
import mobi.prironix.driver.model.Constants;
import mobi.prironix.driver.model.Order;
import mobi.prironix.driver.model.repository.OrderHistory;
import mobi.prironix.driver.model.rest.request.OrderHistoryCreateRequest;
import mobi.prironix.driver.model.rest.response.work.OrderResultResponse;
import mobi.prironix.driver.repository.OrderHistoryRepository;
import mobi.prironix.driver.repository.RepositoryFactory;
import mobi.prironix.driver.rest.HistoryRestService;
import mobi.prironix.driver.rest.OrderRestService;
import mobi.prironix.driver.storage.WorkLocalStore;
import mobi.prironix.driver.ui.activity.InputValueActivity;
import mobi.prironix.driver.ui.activity.ShowDataActivity;
import mobi.prironix.driver.ui.fragment.work.MainActivityFragment;
import mobi.prironix.driver.ui.fragment.work.order.base.AbstractOrderStateFragment;
import mobi.prironix.driver.ui.fragment.work.order.base.OrderStateFragment;
import mobi.prironix.driver.utils.AppUtils;
import mobi.prironix.driver.utils.TapTargetPromptUtils;
import mobi.prironix.driver.utils.TestUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the dialog listener so the wrong-trip confirm dialog can report back, and the help
 * listener for the tap-target tour.
 */
public class State8OrderResultFragment extends AbstractOrderStateFragment implements MainActivityFragment,
        OrderStateFragment, HelpClickListener, ConfirmDialog.ConfirmDialogClickListener {

    /**
     * Request code for the amount editor; onActivityResult handles only this code and passes every
     * other code to super.
     */
    private static final int EDIT_TO_PAY_COST_REQUEST_CODE = 1234;

    /**
     * Dialog id built from the class name; both dialog callbacks compare against it so they react
     * only to this dialog.
     */
    private static final String CONFIRM_NOT_SAVE_TEST_ORDER_DIALOG_ID =
            State8OrderResultFragment.class.getSimpleName() + "1";

    /**
     * Bundle keys shared by the REST task parameters, the dialog user data and the
     * PersistOrderHistoryOnLocalDbEvent constructor; writer and reader must use the same key for
     * each value.
     */
    private static final String ORDER_TYPE = "t";
    private static final String END_ORDER_TIME = "e";
    private static final String ID_ORDER = "c";
    private static final String CURRENT_LOCATION_POINT = "b";

    /**
     * workLocalStore supplies the session end string for history records and receives balance
     * updates from the completeOrder response.
     */
    private final WorkLocalStore workLocalStore = getLocalStore(WorkLocalStore.class);
    /**
     * Receives the trip's finish location when Complete is pressed.
     */
    private final LocationLocalStore locationLocalStore = getLocalStore(LocationLocalStore.class);
    /**
     * Supplies the currency and distance units for the two UnitViews.
     */
    private final UnitsLocalStore unitsLocalStore = getLocalStore(UnitsLocalStore.class);
    private UnitView uvToPayCost, uvDistance;
    private TextView tvDuration, tvEditToPayCostNotes;
    private Button btEditToPayCost, btnComplete, btnContinue, btnSetClientRating, btnShowOrderDetails;
    /**
     * Taximeter in use for this result screen; the completion handler releases it through
     * TaximeterFactory, and it is null after onDestroyView.
     */
    private Taximeter currentTaximeter;

    public State8OrderResultFragment() {
    }

    @NonNull
    public static State8OrderResultFragment newInstance() {
        // Takes no arguments; all state comes from TaximeterFactory when the view is customized.
        return new State8OrderResultFragment();
    }

    @Override
    protected void findViews(View root) {
        // tvOrderType is not declared here, so it comes from the base class, which presumably
        // fills it in setupHeader.
        tvOrderType = (TextView) root.findViewById(R.id.tv_order_type);
        uvToPayCost = (UnitView) root.findViewById(R.id.uv_to_pay_cost);
        tvDuration = (TextView) root.findViewById(R.id.tv_duration);
        uvDistance = (UnitView) root.findViewById(R.id.uv_distance);
        btEditToPayCost = (Button) root.findViewById(R.id.bt_edit_to_pay_cost);
        tvEditToPayCostNotes = (TextView) root.findViewById(R.id.tv_edit_to_pay_cost_notes);
        btnShowOrderDetails = (Button) root.findViewById(R.id.bt_show_order_details);
        btnComplete = (Button) root.findViewById(R.id.btn_complete);
        btnContinue = (Button) root.findViewById(R.id.btn_continue);
        btnSetClientRating = (Button) root.findViewById(R.id.btn_set_client_rating);
    }

    @UiThread
    @Override
    protected void customizeFragment(boolean restored, @NonNull Bundle savedInstanceState) {
        // Registers before any REST task starts, so the three MAIN_ORDERED handlers and the ASYNC
        // handler can receive the results of this screen's requests.
        eventBus.register(this);
        AppUtils.setOswaldTypeface(uvToPayCost, (PrironixApplication) getApplication(), Typeface.NORMAL);
        AppUtils.setOswaldTypeface(tvDuration, (PrironixApplication) getApplication(), Typeface.BOLD);
        AppUtils.setOswaldTypeface(uvDistance, (PrironixApplication) getApplication(), Typeface.BOLD);
        // The cost is read once here for the initial display; later handlers read getCurrentCost
        // again, so they see any amount the user has set.
        currentTaximeter = TaximeterFactory.getCurrentTaximeter();
        final CurrentCost currentCost = currentTaximeter.getCurrentCost();
        // When the cost already has a custom amount, the edit button is swapped for the notes
        // text; onActivityResult makes the same swap after a successful edit, so the amount can be
        // changed only once from this screen.
        if (currentCost.isCustomCostPresent()) {
            btEditToPayCost.setVisibility(View.GONE);
            tvEditToPayCostNotes.setVisibility(View.VISIBLE);
        } else {
            btEditToPayCost.setVisibility(View.VISIBLE);
            tvEditToPayCostNotes.setVisibility(View.GONE);
        }

        setupHeader(currentTaximeter);
        uvToPayCost.setValue(currentCost.getFinalToPayCost(), unitsLocalStore.getNationalCurrency());
        tvDuration.setText(DateTimeUtils.toHourMinuteSecondsInterval(currentCost.getTotalDuration()));
        uvDistance.setValue(currentCost.getTotalDistance(), unitsLocalStore.getDistanceUnit());
        btnContinue.setOnClickListener(this::onBtnContinueClicked);
        btEditToPayCost.setOnClickListener(v -> onBtnEditToPayCostClicked());
        btnComplete.setOnClickListener(this::onBtnCompleteClicked);
        // Tapping the amount opens the cost breakdown too; only btEditToPayCost opens the editor.
        uvToPayCost.setOnClickListener(v -> onShowOrderDetailsClicked());
        { // Показ детализации стоимости
            // One listener is shared by all three views that open the breakdown.
            View.OnClickListener clickListener = view -> onShowOrderDetailsClicked();
            uvDistance.setOnClickListener(clickListener);
            btnShowOrderDetails.setOnClickListener(clickListener);
            tvDuration.setOnClickListener(clickListener);
        }

        // The rating button appears only for trips created from an order of client or concurrent
        // type; the test-order flag is passed along so the rating screen can tell a demo order
        // from a real one.
        if (currentTaximeter.isCreatedFromOrder()) {
            final Order originalOrder = currentTaximeter.getOriginalOrder();
            if (originalOrder.isClientOrderType() || originalOrder.isConcurrentOrderType()) {
                btnSetClientRating.setVisibility(View.VISIBLE);
                btnSetClientRating.setOnClickListener(view ->
                        ShowDataActivity.showSetClientRating(
                                State8OrderResultFragment.this, btnSetClientRating,
                                originalOrder.getCreator(),
                                TestUtils.isTestIdOrder(originalOrder.getIdOrder())));
            } else {
                btnSetClientRating.setVisibility(View.GONE);
            }
        } else {
            btnSetClientRating.setVisibility(View.GONE);
        }
    }

    /**
     * Disabling the view first keeps a second tap from resuming the taximeter twice before the
     * fragment is swapped for the active-trip screen.
     */
    private void onBtnContinueClicked(View view) {
        //  Продолжить поездку
        view.setClickable(false);
        currentTaximeter.resume(Taximeter.ChangeStatusReason.click);
        getMainActivity().setCurrentFragment(State7OrderActiveFragment.newInstance());
    }

    /**
     * Opens the decimal editor prefilled with the rounding cost, formatted for the context's
     * locale, and limits input to two decimals and a minimum of zero; the result comes back to
     * onActivityResult under EDIT_TO_PAY_COST_REQUEST_CODE, with the button as the anchor view.
     */
    private void onBtnEditToPayCostClicked() {
        final CurrentCost currentCost = currentTaximeter.getCurrentCost();
        InputValueActivity.startInputDecimal(
                State8OrderResultFragment.this,
                new InputValueParams()
                        .setTitleResource(R.string.user_specified_to_pay_cost_title)
                        .setInputHintResource(R.string.user_specified_to_pay_cost_hint)
                        .setNotesResource(R.string.user_specified_to_pay_cost_desc),
                FormatUtils.format(currentCost.getToPayRoundingCost(), getContext()),
                new DecimalRestrictions()
                        .setScale(2)
                        .setMin(BigDecimal.ZERO),
                btEditToPayCost,
                EDIT_TO_PAY_COST_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Read before the switch, so it is fetched even when the request code belongs to super.
        final CurrentCost currentCost = currentTaximeter.getCurrentCost();
        switch (requestCode) {
            case EDIT_TO_PAY_COST_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // The entered text is parsed for the locale and forced to two decimals with
                    // HALF_UP, e.g. "150,5" becomes 150.50.
                    final BigDecimal newToPayCost = FormatUtils.parseDecimal(
                            data.getStringExtra(RESULT), getContext())
                            .setScale(2, RoundingMode.HALF_UP);
                    // compareTo ignores scale, so entering 150.5 against a rounding cost of 150.50
                    // counts as no change: nothing is stored and the edit button stays visible.
                    if (newToPayCost.compareTo(currentCost.getToPayRoundingCost()) != 0) {
                        currentTaximeter.setUserSpecifiedToPayCost(newToPayCost);
                        uvToPayCost.setValue(newToPayCost, unitsLocalStore.getNationalCurrency());
                        btEditToPayCost.setVisibility(View.GONE);
                        tvEditToPayCostNotes.setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void onBtnCompleteClicked(View view) {
        // Завершить поездку
        startActionLoading(getString(R.string.progress_stopping_order));
        final boolean creatingFromOrder = currentTaximeter.isCreatedFromOrder();
        final String idOrder = currentTaximeter.getIdOrder();
        // Trips not created from an order are recorded as taximeter; otherwise the original
        // order's type is used.
        OrderType orderType = OrderType.taximeter;
        if (creatingFromOrder) {
            final Order originalOrder = currentTaximeter.getOriginalOrder();
            orderType = originalOrder.getType();
        }
        final LocationPoint finishLocation = currentTaximeter.getCurrentLocation();
        // The finish location is saved before any branch, so it is stored even when the trip is
        // later discarded.
        locationLocalStore.updateSettings(finishLocation);
        // End time in seconds, captured once here and carried through every later Bundle, so the
        // saved history uses the moment Complete was pressed, not the moment the server replied.
        final long endOrderTime = DateTimeUtils.nowInSeconds();
        // Test order ids never reach the server; OrderCompletedEvent then posts StopWorkDemoEvent
        // for them.
        if (TestUtils.isTestIdOrder(idOrder)) {
            eventBus.post(new OrderCompletedEvent(idOrder));
        } else if (creatingFromOrder) {
            completeCurrentOrder(idOrder, endOrderTime, orderType);
        } else {
            // Проверка - запись в историю тестовых заказов - это ошибка
            final CurrentCost currentCost = currentTaximeter.getCurrentCost();
            // Either condition alone is enough, so a long trip over a tiny distance also asks for
            // confirmation; the distance is compared as a double against the constant.
            final boolean completedByMistake = currentCost.getTotalDuration() <= Constants.WRONG_TAXIMETR_ORDER_MAX_DURATION_IN_SECONDS
                    || currentCost.getTotalDistance().doubleValue() <= Constants.WRONG_TAXIMETR_ORDER_MAX_DISTANCE_IN_KM;
            if (completedByMistake) {
                // Диалог - да я ошибся можно не сохранять, нет - я информацию сохраню
                final Bundle bundle = new Bundle();
                bundle.putString(ID_ORDER, idOrder);
                bundle.putInt(ORDER_TYPE, orderType.ordinal());
                bundle.putLong(END_ORDER_TIME, endOrderTime);
                ConfirmDialog.show(State8OrderResultFragment.this, CONFIRM_NOT_SAVE_TEST_ORDER_DIALOG_ID,
                        getString(R.string.dialog_confirm_wrong_taximeter_order_title),
                        getString(R.string.dialog_confirm_wrong_taximeter_order_content),
                        R.string.dialog_confirm_wrong_taximeter_order_ok,
                        R.string.dialog_confirm_wrong_taximeter_order_cancel,
                        bundle);
            } else {
                persistOrderHistoryOnServer(endOrderTime, orderType);
            }
        }
    }

    @Override
    public void onConfirmDialogOkButtonClicked(@NonNull String confirmDialogId, @NonNull Bundle userData) {
        // OK means the trip was a mistake: the order completes with no history saved on the server
        // or locally.
        if (CONFIRM_NOT_SAVE_TEST_ORDER_DIALOG_ID.equals(confirmDialogId)) {
            final String idOrder = userData.getString(ID_ORDER);
            // Я ошибся
            eventBus.post(new OrderCompletedEvent(idOrder));
        }
    }

    @Override
    public void onConfirmDialogCancelButtonClicked(@NonNull String confirmDialogId, @NonNull Bundle userData) {
        if (CONFIRM_NOT_SAVE_TEST_ORDER_DIALOG_ID.equals(confirmDialogId)) {
            // The type is rebuilt by index into values(), which relies on the enum keeping the
            // order it had when the ordinal was stored.
            final OrderType orderType = OrderType.values()[userData.getInt(ORDER_TYPE, -1)];
            final long endOrderTime = userData.getLong(END_ORDER_TIME);
            // Отправить на сервер данные по поездке
            persistOrderHistoryOnServer(endOrderTime, orderType);
        }
    }

    /**
     * Sends completeOrder for the id; the reply arrives as OrderResultResponseEvent with
     * taskParameters as its args, which is how the end time and type reach the next step.
     */
    private void completeCurrentOrder(String idOrder, long endOrderTime, OrderType orderType) {
        final Bundle taskParameters = new Bundle();
        taskParameters.putLong(END_ORDER_TIME, endOrderTime);
        taskParameters.putInt(ORDER_TYPE, orderType.ordinal());
        startActionLoading(getString(R.string.progress_stopping_order),
                RestService.getService(OrderRestService.class).completeOrder(idOrder),
                OrderResultResponseEvent.class, taskParameters);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(OrderResultResponseEvent event) {
        if (event.isSuccess()) {
            final OrderResultResponse response = event.getModel();
            // The balance is stored, and the drawer header is told to refresh, only when the
            // response carries one.
            if (response.isBalancePresent()) {
                workLocalStore.updateBalance(response);
                eventBus.post(new UpdateNavigationDrawerHeaderEvent());
            }
            // The event is built here only to parse the end time and type from the task args; its
            // taximeter stays unset and it is never posted.
            final PersistOrderHistoryOnLocalDbEvent updateLocalDbEvent = new PersistOrderHistoryOnLocalDbEvent(event.getArgs());
            persistOrderHistoryOnServer(updateLocalDbEvent.endOrderTime, updateLocalDbEvent.orderType);
        } else if (event.isNotFound()) {
            SnackbarUtils.showMediumSnackbar(getContainer(), R.string.order_accept_failed_not_found);
            // заказ не найден, закрыть
            eventBus.post(new OrderCompletedEvent(currentTaximeter.getIdOrder()));
        } else {
            handleError(event);
        }
    }

    /**
     * Builds the server history request from the latest cost, so a user-set amount is included,
     * and writes the same two Bundle keys so NewHistoryOrderCreatedEvent can pass them on to the
     * local write.
     */
    private void persistOrderHistoryOnServer(long endOrderTime, OrderType orderType) {
        final CurrentCost currentCost = currentTaximeter.getCurrentCost();
        final OrderHistoryCreateRequest request =
                buildNewHistoryOrderRequest(currentTaximeter, currentCost, orderType, endOrderTime);
        final Bundle taskParameters = new Bundle();
        taskParameters.putLong(END_ORDER_TIME, endOrderTime);
        taskParameters.putInt(ORDER_TYPE, orderType.ordinal());
        startActionLoading(
                getString(R.string.progress_stopping_order),
                RestService.getService(HistoryRestService.class).saveHistoryOrders(request),
                NewHistoryOrderCreatedEvent.class, taskParameters);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(NewHistoryOrderCreatedEvent event) {
        if (event.isSuccess()) {
            // The constructor leaves taximeter unset, so it is attached here on the main thread
            // before the event is posted to the background handler.
            final PersistOrderHistoryOnLocalDbEvent persistEvent = new PersistOrderHistoryOnLocalDbEvent(event.getArgs());
            persistEvent.taximeter = currentTaximeter;
            eventBus.post(persistEvent);
        } else {
            handleError(event);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(PersistOrderHistoryOnLocalDbEvent event) {
        final OrderHistoryRepository orderHistoryRepository =
                RepositoryFactory.createOrderHistoryRepository(getContext());
        final Taximeter taximeter = event.taximeter;
        final String orderId = taximeter.getIdOrder();
        if (orderHistoryRepository.contains(orderId)) {
            orderHistoryRepository.remove(orderId);
        }
        orderHistoryRepository.create(buildNewOrderHistory(taximeter,
                taximeter.getCurrentCost(), event.orderType, event.endOrderTime));
        RepositoryFactory.createOrderRepository(getContext()).removeAll();
        eventBus.post(new OrderCompletedEvent(orderId));
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(OrderCompletedEvent event) {
        // заказ завершен
        TaximeterFactory.releaseTaximeter();
        // Demo orders end the whole demo work session; real orders return to the work area.
        if (TestUtils.isTestIdOrder(event.getIdOrder())) {
            // демо заказ, можно завершить работу
            eventBus.post(new StopWorkDemoEvent());
        } else {
            // заказ обычный. закрываем окно расчета, чтобы перейти в окно рабочего процесса
            getMainActivity().showWorkArea();
        }

    }

    private void onShowOrderDetailsClicked() {
        ShowDataActivity.showTotalCostDetails(State8OrderResultFragment.this, btnShowOrderDetails,
                currentTaximeter.getCurrentCost());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen stays on only while this fragment is resumed; onPause clears the flag again.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        currentTaximeter = null;
    }


    /**
     * Builds the local history record. For trips from an order the departure comes from the order,
     * and the destination is the current location for by-taximeter orders or the order's own
     * destination otherwise. A trip run by the taximeter alone goes from its start location to its
     * current location. Commission is set only for payment orders created from an order and is
     * null otherwise; start and end times stay as raw seconds.
     */
    private OrderHistory buildNewOrderHistory(Taximeter taximeter, CurrentCost currentCost,
                                              OrderType orderType, long endOrderTime) {
        DeparturePoint departure;
        DestinationPoint destination;
        if (taximeter.isCreatedFromOrder()) {
            final Order originalOrder = taximeter.getOriginalOrder();
            departure = originalOrder.getDeparture();
            if (originalOrder.isByTaximeterOrder()) {
                destination = new DestinationPoint(new TripPoint(taximeter.getCurrentLocation()));
            } else {
                destination = originalOrder.getDestination();
            }
        } else {
            departure = new DeparturePoint(taximeter.getStartLocation());
            destination = new DestinationPoint(new TripPoint(taximeter.getCurrentLocation()));
        }
        return new OrderHistory()
                .setId(taximeter.getIdOrder())
                .setSession(workLocalStore.getEndSessionAsISO8601String())
                .setDepature(departure)
                .setDestination(destination)
                .setDistance(currentCost.getTotalDistance())
                .setDuration(currentCost.getTotalDuration())
                .setCost(currentCost.getFinalToPayCost()) // с учетом коррекций
                .setComission(taximeter.isCreatedFromOrder() && taximeter.getOriginalOrder().isPaymentOrder()
                        ? taximeter.getOriginalOrder().getCommission() : null)
                .setStatus(ExOrderStatus.completed)
                .setType(orderType)
                .setStartTime(taximeter.getStartedUnixTime())
                .setEndTime(endOrderTime)
                .setRoute(taximeter.getCurrentTripRoute())
                .setIdCity(taximeter.getCurrentWorkingCity())
                .setCurrentCost(currentCost);
    }

    /**
     * Builds the server request with the same departure and destination rules as
     * buildNewOrderHistory. Here the points, route and cost breakdown are turned into strings by
     * the Gson converter and Base64URL encoded, the duration becomes an hour-minute-second text,
     * and both times become instants.
     */
    private OrderHistoryCreateRequest buildNewHistoryOrderRequest(Taximeter taximeter, CurrentCost currentCost,
                                                                  OrderType orderType, long endOrderTime) {
        final PersistConverter converter = ComponentFactory.createGsonPersistConverter();
        DeparturePoint departure;
        DestinationPoint destination;
        if (taximeter.isCreatedFromOrder()) {
            final Order originalOrder = taximeter.getOriginalOrder();
            departure = originalOrder.getDeparture();
            if (originalOrder.isByTaximeterOrder()) {
                destination = new DestinationPoint(new TripPoint(taximeter.getCurrentLocation()));
            } else {
                destination = originalOrder.getDestination();
            }
        } else {
            departure = new DeparturePoint(taximeter.getStartLocation());
            destination = new DestinationPoint(new TripPoint(taximeter.getCurrentLocation()));
        }
        final OrderHistoryCreateRequest orderHistoryCreateRequest = new OrderHistoryCreateRequest()
                .setIdOrder(taximeter.getIdOrder())
                .setSession(workLocalStore.getEndSessionAsISO8601String())
                .setDepature(EncodeUtils.encodeBase64URL(converter.toString(departure)))
                .setDestination(EncodeUtils.encodeBase64URL(converter.toString(destination)))
                .setDistance(currentCost.getTotalDistance())
                .setDuration(DateTimeUtils.toHourMinuteSecondsInterval(currentCost.getTotalDuration()))
                .setCost(currentCost.getFinalToPayCost()) // с учетом коррекций
                .setStatus(ExOrderStatus.completed)
                .setType(orderType)
                .setStartTime(DateTimeUtils.toInstant(taximeter.getStartedUnixTime()))
                .setEndTime(DateTimeUtils.toInstant(endOrderTime))
                .setRoute(EncodeUtils.encodeBase64URL(converter.toString(taximeter.getCurrentTripRoute())))
                .setOrderCity(taximeter.getCurrentWorkingCity())
                .setCostDetails(EncodeUtils.encodeBase64URL(converter.toString(currentCost)));
        // Change logs are sent only when present; an empty list leaves the field unset on the
        // request.
        final List<String> changeLogs = taximeter.getReadOnlyChangeLogs();

        if (!changeLogs.isEmpty()) {
            List<String> savingChangeLog;
            // Longer logs are cut to their first 6000 entries plus a note, e.g. 6500 entries
            // become 6000 kept plus "Removed 500 items", 6001 in all. The sublist is copied into a
            // new ArrayList so that the note can be added.
            if (changeLogs.size() > 6000) {
                final int remainingItems = changeLogs.size() - 6000;
                savingChangeLog = new ArrayList<>(changeLogs.subList(0, 6000));
                savingChangeLog.add("Removed " + String.valueOf(remainingItems) + " items");
            } else {
                // At or under the limit the read-only list is converted as is, with no copy.
                savingChangeLog = changeLogs;
            }
            final PersistConverter changeLogConverter =
                    ComponentFactory.createChangeLogPersistConverter();
            orderHistoryCreateRequest.setChangeLogs(
                    EncodeUtils.encodeBase64URL(changeLogConverter.toString(savingChangeLog)));
        }
        return orderHistoryCreateRequest;
    }

    @Override
    public void onHelpClicked() {
        // The tour is refused while a load has failed or progress is showing, since the target
        // views may not be in a usable state.
        if (isDataLoadingError() || isProgress()) {
            SnackbarUtils.showShortSnackbar(getContainer(), R.string.help_not_available);
        } else {
            // The edit-button prompt is added only when that button is visible, so after a custom
            // amount is set the tour skips it.
            final Activity activity = getMainActivity();
            createTapTargetSequence()
                    .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, tvDuration,
                            R.string.help_order_result_total_duration_title,
                            R.string.help_order_result_total_duration_description))
                    .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, uvDistance,
                            R.string.help_order_result_total_distance_title,
                            R.string.help_order_result_total_distance_description))
                    .addIfVisible(btEditToPayCost, () -> TapTargetPromptUtils.rectViewPrompt(activity, btEditToPayCost,
                            R.string.help_order_result_change_cost_title,
                            R.string.help_order_result_change_cost_description))
                    .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, btnShowOrderDetails,
                            R.string.help_order_result_cost_report_title,
                            R.string.help_order_result_cost_report_description))
                    .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, btnComplete,
                            R.string.help_order_result_complete_title,
                            R.string.help_order_result_complete_description))
                    .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, btnContinue,
                            R.string.help_order_result_continue_title,
                            R.string.help_order_result_continue_description))
                    .show();
        }
    }

    @Override
    protected int getLayoutId() {
        // Layout whose ids findViews binds.
        return R.layout.fragment_work_state8_order_final_result;
    }

    /**
     * Result of completeOrder; its args carry the end time and order type for the history save.
     */
    public final static class OrderResultResponseEvent extends AbstractRestResultEvent<OrderResultResponse> {
    }

    public final static class OrderChangeStatusResponseEvent extends AbstractRestResultEvent<EmptyBodyResponse> {
    }

    /**
     * Result of saveHistoryOrders; its args feed PersistOrderHistoryOnLocalDbEvent.
     */
    public final static class NewHistoryOrderCreatedEvent extends AbstractRestResultEvent<EmptyBodyResponse> {
    }

    /**
     * Carries the end time and order type from a task's Bundle to the background local write;
     * taximeter is set after construction, and only by the NewHistoryOrderCreatedEvent handler.
     */
    public static final class PersistOrderHistoryOnLocalDbEvent {
        private final long endOrderTime;
        private final OrderType orderType;
        private Taximeter taximeter;

        private PersistOrderHistoryOnLocalDbEvent(Bundle args) {
            // Zero stands for a missing value, so any Bundle used here must contain END_ORDER_TIME
            // or construction throws.
            endOrderTime = args.getLong(END_ORDER_TIME, 0);
            if (endOrderTime == 0) {
                throw new IllegalArgumentException("Missing required property");
            }
            // The type is restored from its ordinal by index into values(), the same way the
            // cancel-button callback does it.
            orderType = OrderType.values()[args.getInt(ORDER_TYPE, -1)];
        }
    }
}
