/*
 * Manages the editable extra phone rows inside a given ViewGroup. Each row is inflated from a
 * layout and carries a ViewHolder as its tag; Saripaar checks the holder's annotated phone field.
 * Each row's delete icon is tagged with the row's index. The constructor clears the container,
 * restoreUIState refills it from the initial phone list, and addContact appends an empty row. A
 * delete click opens a ConfirmDialog on the host fragment and passes the index in the dialog
 * arguments under INDEX; deleteAdditionalContact accepts such an index. Every add or delete
 * refreshes the add button and the subheader through updateModuleUI.
 */
package mobi.prironix.driver.ui.module;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.prironix.common.model.ui.ViewIterator;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.ui.dialog.ConfirmDialog;
import mobi.prironix.common.ui.listener.DelegateValidationListener;
import mobi.prironix.common.ui.listener.ValidationListener;
import mobi.prironix.common.utils.UiUtils;
import mobi.prironix.common.validation.PhoneDigitOnlyCheck;
import mobi.prironix.common.validation.PhoneFormatCheck;
import mobi.prironix.common.validation.PhoneSameCheck;
import mobi.prironix.common.validation.StartWithCountryCodePhoneCheck;
import mobi.prironix.driver.R;
import mobi.prironix.driver.model.rest.common.PhoneItem;
import mobi.prironix.driver.model.rest.response.items.PhoneErrorItem;
import mobi.prironix.driver.storage.ContactsLocalStore;
import mobi.prironix.driver.utils.AppUtils;
import mobi.prironix.driver.validation.PhoneDuplicateCheck;

public class AdditionalContactContainer<T extends Fragment & ConfirmDialog.ConfirmDialogClickListener> {
    /**
     * Dialog id built from the class's simple name plus "1", so the host fragment can tell this
     * confirmation apart from its other dialogs.
     */
    public static final String DELETE_ADDITIONAL_CONTACT_CONFIRM_DIALOG_ID = AdditionalContactContainer.class.getSimpleName() + "1";
    /**
     * Argument key under which the row index travels through the confirm dialog.
     */
    public static final String INDEX = "i";
    private final T fragment;
    private final ContactsLocalStore contactsLocalStore;
    private final ViewGroup container;
    private final TextView tvSubHeader;
    private final Button btAddContact;
    /**
     * The initial phones, read only by restoreUIState; it is not updated as rows change, and
     * getPhoneItems reads the rows instead.
     */
    private final List<PhoneItem> phones;
    private final View.OnClickListener deleteAdditionalContactClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is set as an Integer when the row is created and is renumbered by
            // resetIndexTags after every removal, so it holds the row's current position.
            int index = (int) v.getTag();
            Bundle args = new Bundle();
            args.putInt(INDEX, index);
            ConfirmDialog.show(fragment, DELETE_ADDITIONAL_CONTACT_CONFIRM_DIALOG_ID, null, fragment.getString(R.string.question_delete_contact), R.string.btn_delete, args);
        }
    };

    /**
     * Joins the numbers with commas and returns null rather than an empty string for an empty
     * list. For example, phones "111" and "222" build "111,222," and the trailing comma is then
     * removed, giving "111,222".
     */
    public static String join(@NonNull List<PhoneItem> phones) {
        if (phones.isEmpty()) return null;

        StringBuilder builder = new StringBuilder();
        for (PhoneItem phone : phones) {
            builder.append(phone.getPhone());
            builder.append(',');
        }
        // The list is not empty at this point, so at least one comma exists to remove.
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }


    public AdditionalContactContainer(@NonNull T fragment, @NonNull ViewGroup container,
                                      @NonNull TextView tvSubHeader,
                                      @NonNull Button btAddContact,
                                      @Nullable List<PhoneItem> phones) {
        this.fragment = fragment;
        this.contactsLocalStore = LocalStoreFactory.getLocalStore(ContactsLocalStore.class);
        this.container = container;
        // Drops any rows left in the container so that restoreUIState starts from an empty
        // container.
        this.container.removeAllViews();
        this.tvSubHeader = tvSubHeader;
        this.btAddContact = btAddContact;
        // A null list becomes an immutable empty list, so later code never checks for null.
        this.phones = phones == null ? Collections.emptyList() : phones;


    }

    /**
     * The clicked view is non-clickable while the row is added and is re-enabled afterwards. No
     * maximum is checked here; updateModuleUI hides the add button once the limit is reached.
     */
    public void addContact(View v) {
        v.setClickable(false);
        container.addView(getAdditionalPhoneRow());
        updateModuleUI();
        v.setClickable(true);
    }

    /**
     * Asynchronously validate all additional child rows
     *
     * @param listener listener to be notified when validator finish
     */
    public void validate(ValidationListener listener) {
        // With no rows, success is reported at once and no Validator is created.
        if (container.getChildCount() == 0) {
            listener.onValidationSucceeded();
        } else {
            validate(new ViewIterator(container), listener);
        }
    }

    /**
     * Validates the rows one at a time, in container order. Only the success callback is
     * overridden, and it moves on to the next row, so listener.onValidationSucceeded runs only
     * after the last row passes. Any other outcome is left to the DelegateValidationListener
     * wrapping listener, and the chain stops at the first row that fails.
     */
    private void validate(ViewIterator iterator, ValidationListener listener) {
        if (iterator.hasNext()) {

            ViewHolder holder = (ViewHolder) iterator.next().getTag();
            // The Validator reads the rule annotations on the ViewHolder's fields, which here
            // means the phone EditText.
            Validator validator = new Validator(holder);
            validator.setValidationListener(new DelegateValidationListener(listener) {
                @Override
                public void onValidationSucceeded() {
                    AdditionalContactContainer.this.validate(iterator, listener);
                }
            });
            validator.validate();
        } else {
            listener.onValidationSucceeded();
        }
    }

    /**
     * Appends one populated row per initial phone without clearing the container first, so it is
     * meant to run once after construction; a second call would add the rows again.
     */
    public void restoreUIState() {
        if (!phones.isEmpty()) {
            for (PhoneItem item : phones) {
                View row = getAdditionalPhoneRow();
                // getAdditionalPhoneRow computes the index from the child count before the row is
                // added, so the loop's nth row gets index n.
                ViewHolder holder = (ViewHolder) row.getTag();
                populateRow(item, holder);
                container.addView(row);
            }
        }
        updateModuleUI();
    }

    @NonNull
    public List<PhoneItem> getPhoneItems() {
        // Builds the items from the current contents of the rows, with the text exactly as typed,
        // in container order.
        if (container.getChildCount() > 0) {
            List<PhoneItem> phoneItems = new ArrayList<>(container.getChildCount());
            for (int i = 0; i < container.getChildCount(); i++) {
                View row = container.getChildAt(i);
                ViewHolder holder = (ViewHolder) row.getTag();
                phoneItems.add(new PhoneItem(holder.phone.getText().toString(),
                        holder.viber.isChecked()));
            }
            return phoneItems;
        }
        // Immutable empty list when there are no rows.
        return Collections.emptyList();
    }

    /**
     * Marks the first row whose text exactly equals each error's phone. For example, if two rows
     * both hold "123", an error for "123" marks only the first row, because of the break.
     */
    public void showErrors(@NonNull List<PhoneErrorItem> errors) {
        for (PhoneErrorItem error : errors) {
            for (int i = 0; i < container.getChildCount(); i++) {
                View row = container.getChildAt(i);
                ViewHolder holder = (ViewHolder) row.getTag();
                if (holder.phone.getText().toString().equals(error.getPhone())) {
                    holder.phoneWrapper.setError(error.getMessage());
                    break;
                }
            }
        }
    }

    private void populateRow(@NonNull PhoneItem phone, @NonNull ViewHolder holder) {
        holder.phone.setText(phone.getPhone());
        // Keeps the loaded number as a keyed tag on the field, separate from the editable text.
        holder.phone.setTag(R.id.et_phone, phone.getPhone());
        holder.viber.setChecked(phone.isViber());
    }

    /**
     * Inflates without attaching, so the caller adds the row. The index equals the child count at
     * creation time, which is correct only if the row is appended right after.
     */
    private View getAdditionalPhoneRow() {
        View view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.row_additional_phone_input,
                container, false);

        TextInputLayout phoneWrapper = (TextInputLayout) view.findViewById(R.id.et_phone_wrapper);
        EditText phone = (EditText) view.findViewById(R.id.et_phone);
        CheckBox viber = (CheckBox) view.findViewById(R.id.cb_viber);
        AppUtils.setViberCheckBoxVisibility(fragment, viber);

        ImageView delete = (ImageView) view.findViewById(R.id.ib_delete);

        int index = container.getChildCount();
        ViewHolder holder = new ViewHolder(phoneWrapper, phone, viber, delete);
        delete.setOnClickListener(deleteAdditionalContactClickListener);
        delete.setTag(Integer.valueOf(index));
        view.setTag(holder);
        return view;
    }

    /**
     * The add button shows while the row count is below the stored maximum. With a maximum of 3,
     * it shows at 2 rows and hides at 3. The subheader shows only when at least one row exists.
     */
    private void updateModuleUI() {
        if (container.getChildCount() < contactsLocalStore.getMaxAdditionalContacts()) {
            btAddContact.setVisibility(View.VISIBLE);
        } else {
            btAddContact.setVisibility(View.GONE);
        }
        if (container.getChildCount() == 0) {
            tvSubHeader.setVisibility(View.GONE);
        } else {
            tvSubHeader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An index at or beyond the row count removes nothing, but the UI is still refreshed.
     */
    public void deleteAdditionalContact(int index) {
        if (index < container.getChildCount()) {
            container.removeViewAt(index);
            // Later rows shift down after the removal, so their tags are renumbered. Deleting row
            // 0 of 3 turns the old rows 1 and 2 into 0 and 1.
            resetIndexTags();
        }
        updateModuleUI();
    }

    private void resetIndexTags() {
        for (int i = 0; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            ViewHolder holder = (ViewHolder) row.getTag();
            holder.delete.setTag(Integer.valueOf(i));
        }
    }

    /**
     * Row view holder and validation target. The annotations on phone define the checks run by
     * validate, each with its own message resource.
     */
    private static final class ViewHolder {
        private final TextInputLayout phoneWrapper;
        @NotEmpty(messageResId = R.string.validation_empty, trim = true)
        @PhoneDigitOnlyCheck(messageResId = R.string.validation_phone_digit_only)
        @PhoneFormatCheck(messageResId = R.string.validation_phone_format)
        @PhoneSameCheck(messageResId = R.string.validation_duplicate_phone)
        @StartWithCountryCodePhoneCheck(messageResId = R.string.validation_phone_invalid)
        @PhoneDuplicateCheck(messageResId = R.string.validation_duplicate_phone)
        private final EditText phone;
        private final CheckBox viber;
        private final ImageView delete;


        private ViewHolder(TextInputLayout phoneWrapper, EditText phone, CheckBox viber, ImageView delete) {
            this.phoneWrapper = phoneWrapper;
            this.phone = phone;
            this.viber = viber;
            this.delete = delete;
            UiUtils.bindErrorView(this.phone, this.phoneWrapper);
        }
    }
}
