/*
 * Shared constants holding the web addresses for support, terms of use and finance partner pages.
 */
package mobi.prironix.common.model;

public interface ExternalLinks {
    String SUPPORT_URL = "http://prironix.mobi/support/common";
    String TERMS_OF_USE = "http://prironix.mobi/terms-of-use";
    String FINANCE_PARTNER = "http://prironix.mobi/finances";
}
