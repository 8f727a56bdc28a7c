package mobi.prironix.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Mark an API with this annotation to specify service endpoint
 */

@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ServiceEndpoint {

    String headerName();

    String domain();

    /**
     * Unless an API overrides them, the defaults give plain HTTP on port 7654.
     */
    int port() default 7654;

    boolean isHttps() default false;
}
