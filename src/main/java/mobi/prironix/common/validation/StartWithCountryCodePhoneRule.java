/*
 * Saripaar rule that passes the phone to a PhoneNumberValidatorImpl, built once per rule instance
 * from the Android Context held by the validation context.
 */
package mobi.prironix.common.validation;

import com.mobsandgeeks.saripaar.ContextualAnnotationRule;
import com.mobsandgeeks.saripaar.ValidationContext;

import mobi.prironix.common.component.impl.PhoneNumberValidatorImpl;

public class StartWithCountryCodePhoneRule extends ContextualAnnotationRule<StartWithCountryCodePhoneCheck, String> {

    private final PhoneNumberValidatorImpl phoneNumberValidator;

    protected StartWithCountryCodePhoneRule(ValidationContext context, StartWithCountryCodePhoneCheck annotation) {
        super(context, annotation);
        phoneNumberValidator = new PhoneNumberValidatorImpl(context.getContext());
    }

    @Override
    public boolean isValid(String phone) {
        if (phone != null) {
            return phoneNumberValidator.isPhoneNumberValid(phone);
        }
        // Unlike the other phone rules in this package, a null phone fails this check instead of
        // passing.
        return false;
    }
}
