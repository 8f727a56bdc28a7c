package mobi.prironix.driver.validation;

import com.mobsandgeeks.saripaar.ContextualAnnotationRule;
import com.mobsandgeeks.saripaar.ValidationContext;

import java.util.Collection;

import mobi.prironix.common.storage.LocalStoreFactory;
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
        // A null value always passes; only a non-null value is checked against the stored
        // contacts.
        if (value != null) {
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
