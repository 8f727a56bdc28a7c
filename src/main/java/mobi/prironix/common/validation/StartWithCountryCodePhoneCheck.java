/*
 * Runtime field annotation that binds a String field to StartWithCountryCodePhoneRule for
 * Saripaar, defaulting to "Phone number should start with country code" on failure.
 */
package mobi.prironix.common.validation;

import com.mobsandgeeks.saripaar.annotation.ValidateUsing;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
@ValidateUsing(StartWithCountryCodePhoneRule.class)
public @interface StartWithCountryCodePhoneCheck {

    String message() default "Phone number should start with country code";

    int messageResId() default -1;

    int sequence() default -1;
}
