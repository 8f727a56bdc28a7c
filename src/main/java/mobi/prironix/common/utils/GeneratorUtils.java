package mobi.prironix.common.utils;

import java.util.UUID;

public final class GeneratorUtils {

    /**
     * A random UUID string, unique enough to identify this installation to the server.
     */
    public static String generateUniqueValue() {
        return UUID.randomUUID().toString();
    }

    private GeneratorUtils() {
    }
}
