package mobi.prironix.driver.validation;

import com.mobsandgeeks.saripaar.annotation.ValidateUsing;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @see PhoneDuplicateRule
 */

@ValidateUsing(PhoneDuplicateRule.class)
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface PhoneDuplicateCheck {

    // Shown when the phone matches a stored contact other than the one its row was filled from;
    // messageResId and sequence default to -1.
    String message() default "Phone already registered for current account";

    int messageResId() default -1;

    int sequence() default -1;

}
