/*
 * Writes an Integer only when it is non-zero: null and 0 both become JsonNull and give the same
 * output, while 5 is written as 5.
 */
package mobi.prironix.common.config.gson.common;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class IntJsonSerializer implements JsonSerializer<Integer> {
    @Override
    public JsonElement serialize(final Integer pInteger,
                                 final Type pType,
                                 final JsonSerializationContext pJsonSerializationContext) {
        return pInteger == null || pInteger == 0 ? JsonNull.INSTANCE : new JsonPrimitive(pInteger);
    }
}
