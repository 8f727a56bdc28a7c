package mobi.prironix.common.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * toString for models and events in logs, so each class needs no hand-written field list.
 */
public final class ToStringUtils {

    /**
     * Gives "SimpleName{field=value, ...}" over the instance fields of the class and its
     * superclasses, the class's own fields first.
     */
    public static String toString(Object object) {
        StringBuilder sb = new StringBuilder(object.getClass().getSimpleName()).append('{');
        boolean first = true;
        for (Class<?> type = object.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                if (!first) {
                    sb.append(", ");
                }
                first = false;
                sb.append(field.getName()).append('=');
                try {
                    field.setAccessible(true);
                    sb.append(field.get(object));
                } catch (IllegalAccessException e) {
                    sb.append('?');
                }
            }
        }
        return sb.append('}').toString();
    }

    private ToStringUtils() {
    }
}
