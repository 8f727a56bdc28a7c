/*
 * Saripaar rule that fails when the entered phone equals the primary phone in AccountLocalStore,
 * which is looked up again on every call; a null phone passes.
 */
package mobi.prironix.common.validation;

import com.mobsandgeeks.saripaar.ContextualAnnotationRule;
import com.mobsandgeeks.saripaar.ValidationContext;

import mobi.prironix.common.storage.AccountLocalStore;
import mobi.prironix.common.storage.LocalStoreFactory;

public class NotPrimaryPhoneRule extends ContextualAnnotationRule<NotPrimaryPhoneCheck, String> {

    protected NotPrimaryPhoneRule(ValidationContext context, NotPrimaryPhoneCheck annotation) {
        super(context, annotation);
    }

    @Override
    public boolean isValid(String phone) {
        if (phone != null) {
            AccountLocalStore localStore = LocalStoreFactory.getLocalStore(AccountLocalStore.class);
            // equals is called on the entered phone, so a null stored primary phone just makes the
            // check pass.
            return !phone.equals(localStore.getPrimaryPhone());
        }
        return true;
    }
}
