/*
 * Builds a Tax from a stored type tag and a content string, choosing the implementation by
 * matching the tag against TaxType constant names.
 */
package mobi.prironix.driver.model.logic.taxes;

import mobi.prironix.driver.model.logic.taxes.impl.FixedTax;
import mobi.prironix.driver.model.logic.taxes.impl.NoTax;
import mobi.prironix.driver.model.logic.taxes.impl.PercentTax;

public final class TaxFactory {
    public static Tax buildTax(String type, String content) {
        if (TaxType.percent.name().equals(type)) {
            return new PercentTax(content);
        } else if (TaxType.fixed.name().equals(type)) {
            return new FixedTax(content);
        } else if (TaxType.no_tax.name().equals(type)) {
            // content is not read for no_tax.
            return new NoTax();
        } else {
            // A null or unknown type ends here, because name().equals(null) returns false.
            throw new IllegalArgumentException("Unsupported: type=" + type + ", content=" + content);
        }
    }

    private TaxFactory() {
    }
}
