/*
 * Retrofit converter factory that turns BigDecimal values into strings for parameters Retrofit
 * converts to strings. It returns its one shared converter only for exactly BigDecimal. For other
 * types it returns null, so Retrofit tries the next factory.
 */
package mobi.prironix.common.config.retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.math.BigDecimal;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class BigDecimalConverterFactory extends Converter.Factory {
    private final BigDecimalConverter bigDecimalConverter = new BigDecimalConverter();

    @Override
    public Converter<?, String> stringConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type == BigDecimal.class) {
            return bigDecimalConverter;
        }

        return null;
    }

    private static final class BigDecimalConverter implements Converter<BigDecimal, String> {
        @Override
        public String convert(BigDecimal decimal) {
            // toPlainString writes no exponent, so a value of 1E+3 is sent as "1000".
            return decimal.toPlainString();
        }
    }
}
