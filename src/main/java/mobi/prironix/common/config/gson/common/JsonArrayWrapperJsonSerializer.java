/*
 * Writes a JsonArrayWrapper as a bare JSON array by serializing each item through the Gson context
 * in list order; a null wrapper becomes JsonNull.
 */
package mobi.prironix.common.config.gson.common;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import mobi.prironix.common.config.gson.JsonArrayWrapper;

public class JsonArrayWrapperJsonSerializer<T> implements JsonSerializer<JsonArrayWrapper<T>> {
    @Override
    public JsonElement serialize(final JsonArrayWrapper<T> pSrc,
                                 final Type pTypeOfSrc,
                                 final JsonSerializationContext pContext) {
        if (pSrc == null) {
            return JsonNull.INSTANCE;
        }

        final JsonArray jsonArray = new JsonArray();

        // Each item is serialized by its runtime class, because no declared type is given; a null
        // item becomes a JSON null entry.
        for (final T obj : pSrc.getItems()) {
            final JsonElement element = pContext.serialize(obj);
            jsonArray.add(element);
        }
        return jsonArray;
    }
}
