/*
 * Wraps a URL path so that paths can be matched segment by segment, with any segment containing
 * "{" acting as a placeholder that matches anything. Equality comes only from compareTo: equals
 * and hashCode throw, so keys suit sorted structures such as TreeMap but not hash-based ones.
 */
package mobi.prironix.common.model.rest;

import android.support.annotation.NonNull;

public class UrlKey implements Comparable<UrlKey> {

    private final String url;

    public UrlKey(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        throw new UnsupportedOperationException("Use compareTo instead");
    }

    @Override
    public int hashCode() {
        throw new UnsupportedOperationException("Use compareTo instead");
    }

    @Override
    public int compareTo(@NonNull UrlKey urlKey) {
        // split drops trailing empty strings, so "a/b/" and "a/b" both give two segments.
        String[] splitedUrl1 = url.split("/");
        String[] splitedUrl2 = urlKey.url.split("/");
        if (splitedUrl1.length == splitedUrl2.length) {
            for (int i = 0; i < splitedUrl1.length; i++) {
                final String compareUnit1 = splitedUrl1[i];
                final String compareUnit2 = splitedUrl2[i];
                // For "orders/{id}/cancel" against "orders/42/cancel", both have three segments;
                // the middle pair is skipped and the other two match, giving 0.
                if (!compareUnit1.contains("{") && !compareUnit2.contains("{")) {
                    final int compareResult = compareUnit1.compareTo(compareUnit2);
                    if (compareResult != 0) {
                        return compareResult;
                    }
                }
            }

            return 0;
        }

        // Paths with different segment counts never match, and the one with fewer segments sorts
        // first.
        return Integer.compare(splitedUrl1.length, splitedUrl2.length);
    }

    @Override
    public String toString() {
        return url;
    }
}
