package mobi.prironix.common.utils;

import okhttp3.HttpUrl;

/**
 * The server hands out media links relative to the media service, whose address is a setting.
 */
public final class URLUtils {

    /**
     * An absolute http(s) link is returned unchanged; any other is resolved against baseUrl, e.g.
     * "/photo/1.jpg" against "http://host:8080" gives "http://host:8080/photo/1.jpg".
     */
    public static String getAbsoluteUrl(String link, String baseUrl) {
        if (HttpUrl.parse(link) != null) {
            return link;
        }
        return HttpUrl.get(baseUrl).resolve(link).toString();
    }

    private URLUtils() {
    }
}
