/*
 * Writes a Boolean only when it is true: null and false both become JsonNull, so unless the Gson
 * instance serializes nulls, such fields are left out of the output.
 */
package mobi.prironix.common.config.gson.common;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class BooleanJsonSerializer implements JsonSerializer<Boolean> {
    @Override
    public JsonElement serialize(final Boolean pSrc,
                                 final Type pTypeOfSrc,
                                 final JsonSerializationContext pContext) {
        return pSrc == null || !pSrc ?
                JsonNull.INSTANCE
                :
                new JsonPrimitive(pSrc);
    }
}
