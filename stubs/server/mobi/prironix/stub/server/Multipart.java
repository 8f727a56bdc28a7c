/*
 * Stands in for the media server's upload parsing: splits a multipart/form-data body (what the
 * app's Retrofit @Multipart calls send) into its named parts.
 */
package mobi.prironix.stub.server;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Each part is kept by its form name with its own Content-Type; text fields come out as parts
 * whose bytes are the text.
 */
final class Multipart {

    static Map<String, Backend.Media> parse(String contentType, byte[] body) {
        Map<String, Backend.Media> parts = new HashMap<>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String boundary = contentType.substring(at + "boundary=".length()).replace("\"", "").split(";")[0].trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0 || headersStart > body.length) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            String name = null;
            String type = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    int nameAt = lower.indexOf(" name=\"");
                    if (nameAt < 0) {
                        nameAt = lower.indexOf(";name=\"");
                    }
                    int valueAt = nameAt + " name=\"".length();
                    name = line.substring(valueAt, line.indexOf('"', valueAt));
                } else if (lower.startsWith("content-type:")) {
                    type = line.substring("content-type:".length()).trim();
                }
            }
            // The part's bytes end before the CRLF that precedes the next delimiter.
            byte[] bytes = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            if (name != null) {
                parts.put(name, new Backend.Media(type, bytes));
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
