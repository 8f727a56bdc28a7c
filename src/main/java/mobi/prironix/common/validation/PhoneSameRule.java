/*
 * Saripaar rule that rejects a phone equal to AccountLocalStore's primary phone, fetching the
 * store through LocalStoreFactory on every validation; null is let through.
 */
package mobi.prironix.common.validation;

import com.mobsandgeeks.saripaar.ContextualAnnotationRule;
import com.mobsandgeeks.saripaar.ValidationContext;

import mobi.prironix.common.storage.AccountLocalStore;
import mobi.prironix.common.storage.LocalStoreFactory;

public class PhoneSameRule extends ContextualAnnotationRule<PhoneSameCheck, String> {

    protected PhoneSameRule(ValidationContext context, PhoneSameCheck annotation) {
        super(context, annotation);
    }

    @Override
    public boolean isValid(String phone) {
        if (phone != null) {
            AccountLocalStore localStore = LocalStoreFactory.getLocalStore(AccountLocalStore.class);
            // The match is exact string equality, so "123" and "+123" count as different numbers
            // and the second passes against a stored "123".
            return !phone.equals(localStore.getPrimaryPhone());
        }
        return true;
    }
}
