/*
 * Writes a Boolean as it is, so false stays a real false value; only null becomes JsonNull.
 */
package mobi.prironix.common.config.gson.common;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class RequiredBooleanJsonSerializer implements JsonSerializer<Boolean> {
    @Override
    public JsonElement serialize(final Boolean pSrc,
                                 final Type pTypeOfSrc,
                                 final JsonSerializationContext pContext) {
        return pSrc == null ?
                JsonNull.INSTANCE
                :
                new JsonPrimitive(pSrc);
    }
}
