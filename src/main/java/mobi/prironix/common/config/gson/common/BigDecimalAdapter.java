package mobi.prironix.common.config.gson.common;

import com.google.gson.TypeAdapter;
import com.google.gson.internal.LazilyParsedNumber;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;

public class BigDecimalAdapter extends TypeAdapter<BigDecimal> {

    @Override
    public void write(final JsonWriter pJsonWriter, final BigDecimal pBigDecimal) throws IOException {
        // don't write out scientific notation; a number whose text is the plain string also works
        // when the value goes into a JsonElement tree
        pJsonWriter.value(new LazilyParsedNumber(pBigDecimal.toPlainString()));
    }

    @Override
    public BigDecimal read(final JsonReader pJsonReader) throws IOException {
        // nextString also accepts a number token, so 12.50 keeps its scale.
        final String value = pJsonReader.nextString();
        return new BigDecimal(value);
    }
}
