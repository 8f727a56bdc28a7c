/*
 * Shows the primary phone with its Viber flag and a list of additional contacts, and saves contact
 * changes to the server. customizeFragment registers the fragment on the event bus and builds an
 * AdditionalContactContainer over the stored contacts. It also wires the buttons: adding goes
 * straight to the container, and the action button asks the container to validate with this
 * fragment as listener. After validation succeeds the phones, and the Viber flag when its checkbox
 * is visible, are sent. The response handler then updates both local stores and refreshes the
 * navigation drawer header, or marks phones as errors when the server reports duplicates. Delete
 * confirmations return through the confirm-dialog callback and are forwarded to the container by
 * index.
 */
package mobi.prironix.driver.ui.fragment.tool.settings;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import mobi.prironix.common.event.AbstractRestResultEvent;
import mobi.prironix.common.model.rest.common.EmptyBodyResponse;
import mobi.prironix.common.rest.RestService;
import mobi.prironix.common.ui.dialog.ConfirmDialog;
import mobi.prironix.common.ui.fragment.BaseDataLoaderFragment;
import mobi.prironix.common.ui.listener.ValidationListener;
import mobi.prironix.common.utils.LogUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.event.UpdateNavigationDrawerHeaderEvent;
import mobi.prironix.driver.model.rest.common.PhoneItem;
import mobi.prironix.driver.model.rest.request.update.UpdateContactsRequest;
import mobi.prironix.driver.model.rest.response.PhoneErrorResponse;
import mobi.prironix.driver.rest.SettingsRestService;
import mobi.prironix.driver.storage.ContactsLocalStore;
import mobi.prironix.driver.storage.DriverLocalStore;
import mobi.prironix.driver.ui.module.AdditionalContactContainer;
import mobi.prironix.driver.utils.AppUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpdateContactsFragment extends BaseDataLoaderFragment
        implements ValidationListener, ConfirmDialog.ConfirmDialogClickListener
{
    /**
     * Holds the primary phone and its Viber flag; the contacts store below holds the additional
     * phone list.
     */
    private final DriverLocalStore localStore =
            getLocalStore(DriverLocalStore.class);
    private final ContactsLocalStore contactsLocalStore =
            getLocalStore(ContactsLocalStore.class);
    protected TextView tvPrimaryPhone;
    protected CheckBox cbPrimaryPhoneViber;
    protected TextView tvSubHeader;
    protected ViewGroup additionalContactsContainer;
    protected Button btAddContact;

    /**
     * Owns the additional contact rows. It is created in customizeFragment, so the button
     * listeners and dialog callbacks rely on that having run first.
     */
    private AdditionalContactContainer additionalContactContainer;

    protected ViewGroup vgBottomControl;
    private Button btAction;

    @NonNull
    public static UpdateContactsFragment newInstance()
    {
        return new UpdateContactsFragment();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_tool_settings_contacts;
    }

    @Override
    protected void findViews(@NonNull final View rootView)
    {
        tvPrimaryPhone = (TextView) rootView.findViewById(R.id.tv_primary_phone);
        cbPrimaryPhoneViber = (CheckBox) rootView.findViewById(R.id.cb_primary_phone_viber);
        tvSubHeader = (TextView) rootView.findViewById(R.id.tv_sub_header);
        additionalContactsContainer = (ViewGroup) rootView.findViewById(R.id.additional_contacts_container);
        btAddContact = (Button) rootView.findViewById(R.id.bt_add_contact);

        vgBottomControl = (ViewGroup) rootView.findViewById(R.id.vg_bottom_control);
        btAction = (Button) rootView.findViewById(R.id.btn_action);
    }

    @Override
    protected void customizeFragment(final boolean restored,
                                     @NonNull final Bundle savedInstanceState)
    {
        // Registration lets onEvent receive UpdateContactsResponseEvent once the request
        // completes.
        eventBus.register(this);

        // Seeded with the stored contacts, which are also the baseline that hasAnyChanges compares
        // against.
        additionalContactContainer = new AdditionalContactContainer<>(this,
                additionalContactsContainer,
                tvSubHeader, btAddContact,
                contactsLocalStore.getContacts());
        // Called right after construction and before the buttons are wired.
        additionalContactContainer.restoreUIState();

        // The visibility set here is what onValidationSucceeded checks to decide whether the Viber
        // flag is sent at all.
        AppUtils.setViberCheckBoxVisibility(this, cbPrimaryPhoneViber);

        tvPrimaryPhone.setText(localStore.getPrimaryPhone());
        // Starts from the stored flag so an untouched checkbox does not count as a change.
        cbPrimaryPhoneViber.setChecked(localStore.isPrimaryPhoneUseViber());

        addFloatActionButtonBehaviour(vgBottomControl);

        btAddContact.setOnClickListener((view) -> additionalContactContainer.addContact(view));
        // The action button does not save directly: the container validates its rows and reports
        // back through onValidationSucceeded on this listener.
        btAction.setOnClickListener((view) -> additionalContactContainer.validate(this));
    }

    @Override
    public void onConfirmDialogOkButtonClicked(@NonNull final String dialogId,
                                               @NonNull final Bundle args)
    {
        // Only the delete confirmation dialog is handled; the row index travels in the dialog args
        // under AdditionalContactContainer.INDEX.
        if (AdditionalContactContainer.DELETE_ADDITIONAL_CONTACT_CONFIRM_DIALOG_ID.equals(dialogId))
        {
            additionalContactContainer.deleteAdditionalContact(args.getInt(AdditionalContactContainer.INDEX));
        }
    }

    @Override
    public void onValidationSucceeded()
    {
        final List<PhoneItem> contacts = additionalContactContainer.getPhoneItems();

        // A request is sent only when the phone list or the Viber flag differs from what is
        // stored.
        if (hasAnyChanges(contacts))
        {
            final UpdateContactsRequest request = new UpdateContactsRequest();
            // The Viber flag is only sent when the checkbox is offered to the user
            if (cbPrimaryPhoneViber.getVisibility() == View.VISIBLE)
                request.setViber(cbPrimaryPhoneViber.isChecked());

            // The full current list is sent, not just the rows that changed.
            request.setPhones(contacts);

            startActionLoading(
                    RestService.getService(SettingsRestService.class).updateContacts(request),
                    UpdateContactsResponseEvent.class);
        }
        else
        {
            LogUtils.LOGD(TAG, "No contact changes. Ignore save");
            getActivity().finish();
        }
    }

    /**
     * List.equals compares element by element in order, so the same phones in a different order
     * count as a change; a changed Viber checkbox alone also counts.
     */
    private boolean hasAnyChanges(@NonNull final List<PhoneItem> contacts)
    {
        return !contacts.equals(contactsLocalStore.getContacts())
                || cbPrimaryPhoneViber.isChecked() != localStore.isPrimaryPhoneUseViber();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(@NonNull final UpdateContactsResponseEvent event)
    {
        // On success the flag and the contacts are taken from the UI as it is when the response
        // arrives, both stores are written, and the drawer header refresh is posted before the
        // screen closes.
        if (event.isSuccess())
        {
            localStore.setPrimaryPhoneUseViber(cbPrimaryPhoneViber.isChecked());
            contactsLocalStore.updateContacts(additionalContactContainer.getPhoneItems());

            eventBus.post(new UpdateNavigationDrawerHeaderEvent());

            showSuccessResultMessage(finishCurrentActivity());
        }
        else if (event.isDuplicateDetected())
        {
            // For duplicate phones the loading state is cleared and the screen stays open so the
            // driver can correct the marked rows.
            hideLoading();
            handleValidatePhonesResponseUserError(event);
        }
        else
        {
            // Any other failure goes to the shared error handling.
            handleError(event);
        }
    }

    private void handleValidatePhonesResponseUserError(@NonNull final UpdateContactsResponseEvent event)
    {
        // The error body is parsed as PhoneErrorResponse, and its phones list tells the container
        // which rows to mark.
        final PhoneErrorResponse validatePhonesResponse = event.getErrorBodyAs(PhoneErrorResponse.class);
        additionalContactContainer.showErrors(validatePhonesResponse.getPhones());
    }

    /**
     * Event type that routes only contact update results to this fragment; a success carries no
     * body.
     */
    public static final class UpdateContactsResponseEvent extends AbstractRestResultEvent<EmptyBodyResponse>
    {
    }
}
