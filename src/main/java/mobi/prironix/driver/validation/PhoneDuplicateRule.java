package mobi.prironix.driver.validation;

import android.view.View;

import com.mobsandgeeks.saripaar.ContextualAnnotationRule;
import com.mobsandgeeks.saripaar.ValidationContext;

import java.util.Collection;

import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.driver.R;
import mobi.prironix.driver.model.rest.common.PhoneItem;
import mobi.prironix.driver.storage.ContactsLocalStore;

/**
 * @see PhoneDuplicateCheck
 */

public class PhoneDuplicateRule extends ContextualAnnotationRule<PhoneDuplicateCheck, String> {

    protected PhoneDuplicateRule(ValidationContext validationContext, PhoneDuplicateCheck annotation) {
        super(validationContext, annotation);
    }

    @Override
    public boolean isValid(String value) {
        // A null value always passes, and so does the saved phone of the row it was filled into
        // (kept as the field's tag); any other value is checked against the stored contacts.
        View field = mValidationContext.getAnnotatedViews(PhoneDuplicateCheck.class).get(0);
        if (value != null && !value.equals(field.getTag(R.id.et_phone))) {
            Collection<PhoneItem> contacts = LocalStoreFactory.getLocalStore(ContactsLocalStore.class).getContacts();

            for (PhoneItem contact : contacts) {
                // Exact string match, so the same number written differently counts as new.
                if (contact.getPhone().equals(value)) {
                    return false;
                }
            }
        }

        return true;
    }
}
