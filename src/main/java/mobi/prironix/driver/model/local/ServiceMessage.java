/*
 * Immutable header-and-content pair for a service message. CharSequence lets either part carry
 * styled text as well as plain strings.
 */
package mobi.prironix.driver.model.local;

public class ServiceMessage {

    private final CharSequence header;
    private final CharSequence content;

    public ServiceMessage(final CharSequence header, final CharSequence content) {
        this.header = header;
        this.content = content;
    }

    public CharSequence getHeader() {
        return header;
    }

    public CharSequence getContent() {
        return content;
    }
}
