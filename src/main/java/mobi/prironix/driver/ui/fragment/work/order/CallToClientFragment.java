/*
 * Shows the client of the current taximeter order, with one button per phone and Viber contact,
 * and lets the driver cancel the order. Cancelling opens a confirm dialog. Confirming either
 * finishes at once for a test order or sends refuseOrder through startActionLoading. The server
 * reply comes back as an OrderChangeStatusResponseEvent to onEvent, which is why customizeFragment
 * registers with the event bus before any request can start. Both paths end in
 * showCancelSnackBarAndFinish, which locks the screen, finishes the activity after the snackbar
 * and posts OrderCanceledEvent.
 */
package mobi.prironix.driver.ui.fragment.work.order;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.prironix.common.event.AbstractRestResultEvent;
import mobi.prironix.common.model.order.Client;
import mobi.prironix.common.model.rest.common.EmptyBodyResponse;
import mobi.prironix.common.rest.RestService;
import mobi.prironix.common.ui.dialog.ConfirmDialog;
import mobi.prironix.common.ui.listener.HelpClickListener;
import mobi.prironix.common.utils.ExternalAppUtils;
import mobi.prironix.common.utils.PhoneUtils;
import mobi.prironix.common.utils.SnackbarUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.component.taximeter.impl.TaximeterFactory;
import mobi.prironix.driver.event.order.state.OrderCanceledEvent;
import mobi.prironix.driver.model.Order;
import mobi.prironix.driver.rest.OrderRestService;
import mobi.prironix.driver.ui.fragment.work.order.base.AbstractOrderStateFragment;
import mobi.prironix.driver.utils.AppUtils;
import mobi.prironix.driver.utils.TapTargetPromptUtils;
import mobi.prironix.driver.utils.TestUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CallToClientFragment
        extends AbstractOrderStateFragment implements HelpClickListener,
        ConfirmDialog.ConfirmDialogClickListener {
    /**
     * Built from the class's simple name plus "1", for example "CallToClientFragment1", so
     * onConfirmDialogOkButtonClicked can tell this dialog apart from others.
     */
    private static final String CONFIRM_CANCEL_ORDER_DIALOG_ID =
            CallToClientFragment.class.getSimpleName() + "1";

    private Button btnCancelOrder;
    private LinearLayout containerContacts;
    private TextView tvClientName;
    private ViewGroup vgNameContainer;

    private Order currentOrder;

    public static CallToClientFragment newInstance() {
        return new CallToClientFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_work_order_call_to_client;
    }

    @Override
    protected void findViews(View view) {
        vgNameContainer = (ViewGroup) view.findViewById(R.id.vg_name_container);
        // tvOrderType is not declared here but inherited; it is bound before setupHeader runs in
        // customizeFragment.
        tvOrderType = (TextView) view.findViewById(R.id.tv_order_type);
        tvClientName = (TextView) view.findViewById(R.id.tv_client_name);
        containerContacts = (LinearLayout) view.findViewById(R.id.container_contacts);
        btnCancelOrder = (Button) view.findViewById(R.id.btn_cancel_order);
    }

    @Override
    protected void customizeFragment(boolean isRestored, @NonNull Bundle savedInstanceState) {
        eventBus.register(this);
        // The order comes from the current taximeter's original order and is kept in currentOrder,
        // because the cancel request and OrderCanceledEvent both need it later.
        currentOrder = TaximeterFactory.getCurrentTaximeter().getOriginalOrder();
        Client client = currentOrder.getClient();
        // The name is only set when present; otherwise its whole container is hidden further down.
        if (client.isNamePresent()) {
            tvClientName.setText(client.getName());
        }
        setupHeader(currentOrder);
        addContacts(client);
        vgNameContainer.setVisibility(
                client.isNamePresent() ? View.VISIBLE : View.GONE);
        btnCancelOrder.setOnClickListener(v -> cancelOrder());
    }

    private void addContacts(Client client) {
        // One LayoutParams object with a top margin of action_button_padding is shared by every
        // contact button, so each button sits that far below the previous one.
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, getResources().getDimensionPixelSize(R.dimen.action_button_padding),
                0, 0);

        addPhones(client, inflater, lp);
        // Phone buttons are always added, one per entry, and an empty list adds none; Viber
        // buttons need both Viber numbers on the client and the Viber app installed.
        if (client.isVibersPresent() && AppUtils.isViberInstalled(getContext())) {
            addVibers(client, inflater, lp);
        }
    }

    private void addPhones(Client client, LayoutInflater inflater, LinearLayout.LayoutParams lp) {
        // One listener serves every phone button by reading the number from the view tag, which
        // holds the same formatted string as the button text.
        View.OnClickListener onClickPhone = v -> ExternalAppUtils.callViaPhone(this, ((String) v.getTag()));
        for (String phone : client.getPhones()) {
            String formattedPhone = PhoneUtils.toCallPhoneFormat(phone);
            // Inflated without a parent; the layout params are supplied when the view is added to
            // the container.
            Button contactButton = (Button) inflater.inflate(R.layout.row_contact_item, null);
            contactButton.setText(formattedPhone);
            contactButton.setTag(formattedPhone);
            contactButton.setOnClickListener(onClickPhone);
            containerContacts.addView(contactButton, lp);
        }
    }

    private void addVibers(Client client, LayoutInflater inflater, LinearLayout.LayoutParams lp) {
        View.OnClickListener onClickViber = v -> ExternalAppUtils.callViaViber(this, (String) v.getTag());
        for (String viber : client.getVibers()) {
            String formattedViber = PhoneUtils.toCallPhoneFormat(viber);
            Button contactButton = (Button) inflater.inflate(R.layout.row_contact_item, null);
            contactButton.setText(formattedViber);
            contactButton.setTag(formattedViber);
            contactButton.setOnClickListener(onClickViber);
            // The Viber icon on the left is what sets these buttons apart from the plain phone
            // buttons built from the same layout.
            contactButton.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.ic_viber_light),
                    null, null, null);
            containerContacts.addView(contactButton, lp);
        }
    }

    private void cancelOrder() {
        ConfirmDialog.show(this, CONFIRM_CANCEL_ORDER_DIALOG_ID,
                getString(R.string.order_cancel_title),
                getString(R.string.order_cancel_confirmation),
                R.string.btn_cancel_order);
    }

    @Override
    public void onConfirmDialogOkButtonClicked(@NonNull String idDialog, @NonNull Bundle arguments) {
        // Confirm results for other dialog ids are ignored.
        if (CONFIRM_CANCEL_ORDER_DIALOG_ID.equals(idDialog)) {
            // Test orders never reach the server; the cancel flow finishes locally.
            if (TestUtils.isTestOrder(currentOrder)) {
                showCancelSnackBarAndFinish();
            } else {
                // The refuse call runs with a progress message, and its result is delivered as an
                // OrderChangeStatusResponseEvent to onEvent.
                startActionLoading(
                        getString(R.string.change_order_status_processing),
                        RestService.getService(OrderRestService.class)
                                .refuseOrder(currentOrder.getIdOrder()),
                        OrderChangeStatusResponseEvent.class);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(OrderChangeStatusResponseEvent event) {
        // A user error ends the flow the same way as success, so the driver still leaves the
        // screen; other failures go to handleError and the screen stays.
        if (event.isSuccess() || event.isUserError()) {
            hideLoading();
            showCancelSnackBarAndFinish();
        } else {
            handleError(event);
        }
    }

    private void showCancelSnackBarAndFinish() {
        // Buttons and back navigation are disabled so that, while the snackbar shows, the driver
        // can neither cancel again nor start a call.
        btnCancelOrder.setClickable(false);
        for (int i = 0; i < containerContacts.getChildCount(); i++) {
            containerContacts.getChildAt(i).setClickable(false);
        }
        disableBackAction();
        // The activity is finished and OrderCanceledEvent is posted only when the snackbar's
        // callback runs, not at once.
        SnackbarUtils.showShortSnackbar(getContainer(), R.string.order_canceled, () -> {
            getActivity().finish();
            eventBus.post(new OrderCanceledEvent(currentOrder));
        });
    }

    @Override
    public void onHelpClicked() {
        // Help prompts are offered only when there is no loading error and no request in progress;
        // they walk through the name, the first contact button and the cancel button in that
        // order.
        if (!isDataLoadingError() && !isProgress()) {
            final FragmentActivity activity = getActivity();
            createTapTargetSequence()
                    .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, tvClientName,
                            R.string.help_order_cancel_client_name_title,
                            R.string.help_order_cancel_client_name_description))
                    .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, containerContacts.getChildAt(0),
                            R.string.help_order_cancel_client_contact_title,
                            R.string.help_order_cancel_client_contact_description))
                    .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, btnCancelOrder,
                            R.string.help_order_cancel_action_title,
                            R.string.help_order_cancel_action_description))
                    .show();
        } else {
            SnackbarUtils.showShortSnackbar(getContainer(), R.string.help_not_available);
        }
    }

    /**
     * Marks the result of the refuse request so that the bus routes it to this fragment's onEvent.
     */
    public static final class OrderChangeStatusResponseEvent
            extends AbstractRestResultEvent<EmptyBodyResponse> {
    }
}
