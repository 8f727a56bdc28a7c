package mobi.prironix.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Adds whatever headers are given to the {@link ServiceEndpoint#domain()} API
 */

@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SetHeaders {

    /**
     * Header strings for the annotated method, retained at runtime for reflective lookup.
     */
    String[] value();

}
