/*
 * Runtime field annotation that ties a String field to PhoneSameRule for Saripaar, with "Phone
 * already registered for current account" as its default message.
 */
package mobi.prironix.common.validation;

import com.mobsandgeeks.saripaar.annotation.ValidateUsing;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
@ValidateUsing(PhoneSameRule.class)
public @interface PhoneSameCheck {

    String message() default "Phone already registered for current account";

    int messageResId() default -1;

    int sequence() default -1;
}
