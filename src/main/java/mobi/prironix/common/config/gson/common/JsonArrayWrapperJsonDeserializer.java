/*
 * Reads a JSON array into a JsonArrayWrapper: each element is deserialized as the configured item
 * class through the Gson context, collected in order, and handed to a new instance of the
 * configured wrapper class.
 */
package mobi.prironix.common.config.gson.common;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import mobi.prironix.common.config.gson.JsonArrayWrapper;
import mobi.prironix.common.utils.ReflectionUtils;

public class JsonArrayWrapperJsonDeserializer<T> implements JsonDeserializer<JsonArrayWrapper<T>> {

    /**
     * Both classes are passed in at construction because generic type arguments are not available
     * at runtime; a new wrapper is created through ReflectionUtils.newInstance on every call.
     */
    private final Class<? extends JsonArrayWrapper<T>> wrapperClass;
    private final Class<T> itemClass;

    public JsonArrayWrapperJsonDeserializer(final Class<? extends JsonArrayWrapper<T>> pWrapperClass, final Class<T> pItemClass) {
        wrapperClass = pWrapperClass;
        itemClass = pItemClass;
    }

    @Override
    public JsonArrayWrapper<T> deserialize(final JsonElement pJsonElement,
                                           final Type pType,
                                           final JsonDeserializationContext pJsonDeserializationContext) throws JsonParseException {

        // getAsJsonArray throws if the input is not an array; an empty array yields a wrapper
        // holding an empty list.
        final JsonArray jsonArray = pJsonElement.getAsJsonArray();
        final List<T> list = new ArrayList<>(jsonArray.size());
        for (int i = 0; i < jsonArray.size(); i++) {
            final T item = pJsonDeserializationContext.deserialize(jsonArray.get(i), itemClass);
            list.add(item);
        }

        final JsonArrayWrapper<T> wrapper = ReflectionUtils.newInstance(wrapperClass);
        wrapper.setItems(list);

        return wrapper;
    }
}
