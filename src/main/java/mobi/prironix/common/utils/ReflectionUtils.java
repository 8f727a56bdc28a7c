package mobi.prironix.common.utils;

import java.lang.reflect.Constructor;

public final class ReflectionUtils {

    /**
     * Creates events and wrappers from their class through the no-arg constructor, private ones
     * included. Failure is a programming error (no such constructor), so it is thrown unchecked.
     */
    public static <T> T newInstance(Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create an instance of " + type.getName(), e);
        }
    }

    private ReflectionUtils() {
    }
}
