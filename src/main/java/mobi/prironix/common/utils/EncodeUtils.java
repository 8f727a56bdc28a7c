/*
 * Wraps URL form encoding, URL decoding and Base64 encoding of UTF-8 text, with null passing
 * through as null. The checked encoding exception of the JDK calls is rethrown unchecked.
 */
package mobi.prironix.common.utils;

import android.support.annotation.Nullable;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public final class EncodeUtils {
    @Nullable
    public static String encodeURL(@Nullable String text) {
        try {
            // URLEncoder follows HTML form encoding, so a space becomes '+' rather than %20.
            return (text == null) ? null : URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Nullable
    public static String decodeURL(@Nullable String text) {
        try {
            return (text == null) ? null : URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** URL-safe Base64 encoding without padding and line wraps */
    @Nullable
    public static String encodeBase64URL(@Nullable String text) {
        try {
            // For example, "hi" gives "aGk", with no trailing '='.
            return (text == null) ? null : Base64.encodeToString(text.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    private EncodeUtils() {
        // hide constructor
    }
}
