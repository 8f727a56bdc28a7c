/*
 * Saripaar rule with no context that rejects a phone beginning with "+": null, "" and "12" pass,
 * while "+12" fails.
 */
package mobi.prironix.common.validation;

import com.mobsandgeeks.saripaar.AnnotationRule;

public class PhoneFormatRule extends AnnotationRule<PhoneFormatCheck, String> {

    protected PhoneFormatRule(PhoneFormatCheck annotation) {
        super(annotation);
    }

    @Override
    public boolean isValid(String phone) {
        return phone == null || !phone.startsWith("+");
    }
}
