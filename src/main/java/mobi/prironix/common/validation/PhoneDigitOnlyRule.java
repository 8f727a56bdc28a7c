package mobi.prironix.common.validation;

import com.mobsandgeeks.saripaar.AnnotationRule;

public class PhoneDigitOnlyRule extends AnnotationRule<PhoneDigitOnlyCheck, String> {

    protected PhoneDigitOnlyRule(PhoneDigitOnlyCheck annotation) {
        super(annotation);
    }

    @Override
    public boolean isValid(String phone) {
        // Null and the empty string pass, as in PhoneFormatRule; "@NotEmpty" reports them. Any
        // character other than 0-9, a leading '+' included, fails.
        return phone == null || phone.matches("[0-9]*");
    }
}
