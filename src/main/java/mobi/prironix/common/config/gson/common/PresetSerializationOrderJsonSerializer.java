/*
 * Turns an object into a JsonObject field by field through reflection. getSerializableFields picks
 * and orders the fields declared on the object's class, then serialize reads each value and stores
 * it under its JSON key.
 */
package mobi.prironix.common.config.gson.common;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.prironix.common.annotation.SerializationExclude;
import mobi.prironix.common.annotation.SerializationOrder;

/**
 * Uses reflection to serialize object
 * Fields are written in the order given by their SerializationOrder annotations
 */
public class PresetSerializationOrderJsonSerializer<T> implements JsonSerializer<T> {

    @Override
    public JsonElement serialize(final T pSrc,
                                 final Type pTypeOfSrc,
                                 final JsonSerializationContext pContext) {
        // Only fields declared on the runtime class are seen, so inherited fields are not written;
        // the list is rebuilt on every call.
        final List<Field> fields = getSerializableFields(pSrc.getClass());
        final JsonObject result = new JsonObject();
        for (final Field field : fields) {
            try {
                final SerializedName serializedName = field.getAnnotation(SerializedName.class);
                // The key is the SerializedName value when present, otherwise the Java field name;
                // each value goes back through the context, so registered adapters apply to it.
                final String name = serializedName != null ? serializedName.value() : field.getName();
                result.add(name, pContext.serialize(field.get(pSrc)));
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Can't serialize field: " + field.getName(), e);
            }
        }
        return result;
    }

    private List<Field> getSerializableFields(final Class<?> pClass) {
        final Field[] fields = pClass.getDeclaredFields();
        final List<Field> declarationFields = new ArrayList<>(fields.length);
        for (final Field field : fields) {

            // Synthetic, static and transient fields, and any field marked SerializationExclude,
            // are left out.
            if (field.isSynthetic()
                    || field.isAnnotationPresent(SerializationExclude.class)
                    || Modifier.isStatic(field.getModifiers())
                    || Modifier.isTransient(field.getModifiers())) {
                continue;
            }

            // Private fields must be made accessible here, or field.get in serialize would throw
            // IllegalAccessException.
            if (!field.isAccessible()) {
                field.setAccessible(true);
            }
            declarationFields.add(field);
        }

        // Fields carrying SerializationOrder are ordered by value and come before unannotated
        // fields, which keep their declaration order among themselves.
        Collections.sort(declarationFields, (f1, f2) -> {
            final SerializationOrder so1 = f1.getAnnotation(SerializationOrder.class);
            final SerializationOrder so2 = f2.getAnnotation(SerializationOrder.class);
            // Example: fields a (order 2), b (none), c (order 1), d (none) come out as c, a, b, d;
            // Collections.sort is stable, so ties keep their getDeclaredFields order.
            if (so1 != null && so2 != null) {
                return Integer.compare(so1.value(), so2.value());
            } else if (so1 != null) {
                return -1;
            } else if (so2 != null) {
                return 1;
            } else {
                return 0;
            }
        });
        return Collections.unmodifiableList(declarationFields);
    }
}
