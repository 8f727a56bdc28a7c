/*
 * Converts Joda Instant values to and from ISO 8601 text through DateTimeUtils; write emits the
 * formatted string, and read expects the next token to be a string.
 */
package mobi.prironix.common.config.gson.common;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import mobi.prironix.common.utils.DateTimeUtils;

import org.joda.time.Instant;

public class JodaTimeInstantAdapter extends TypeAdapter<Instant> {

    @Override
    public void write(final JsonWriter pJsonWriter, final Instant pInstant) throws IOException {
        pJsonWriter.value(DateTimeUtils.toISO8601String(pInstant));
    }

    @Override
    public Instant read(final JsonReader pJsonReader) throws IOException {
        return DateTimeUtils.toInstant(pJsonReader.nextString());
    }
}
