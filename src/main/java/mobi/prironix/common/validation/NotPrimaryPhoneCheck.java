/*
 * Field annotation, kept at runtime, that makes Saripaar validate a String field with
 * NotPrimaryPhoneRule and report "Phone is primary phone" when the rule fails.
 */
package mobi.prironix.common.validation;

import com.mobsandgeeks.saripaar.annotation.ValidateUsing;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
@ValidateUsing(NotPrimaryPhoneRule.class)
public @interface NotPrimaryPhoneCheck {

    String message() default "Phone is primary phone";

    int messageResId() default -1;

    int sequence() default -1;
}
