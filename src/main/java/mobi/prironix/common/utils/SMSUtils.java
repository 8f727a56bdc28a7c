package mobi.prironix.common.utils;

import android.support.annotation.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SMSUtils {

    /**
     * The code is the first number standing as a word of its own, so digits run together with
     * letters, as in the app hash that ends the SMS, are not taken.
     */
    private static final Pattern CODE_PATTERN = Pattern.compile("\\b(\\d+)\\b");

    /**
     * Reads the verification code from the SMS text, e.g. "1278" from
     * "&lt;#&gt; 1278 (http://taxi.example - ...)\nAPP_HASH". Null when the text holds no code.
     */
    @Nullable
    public static String parseCode(String smsText) {
        Matcher matcher = CODE_PATTERN.matcher(smsText);
        return matcher.find() ? matcher.group(1) : null;
    }

    private SMSUtils() {
    }
}
