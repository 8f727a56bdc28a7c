/*
 * Enumerates the tax kinds with their caption resource ids; TaxFactory compares each constant's
 * name() with the stored type, so renaming a constant breaks that matching.
 */
package mobi.prironix.driver.model.logic.taxes;

import mobi.prironix.common.model.item.EnumItem;
import mobi.prironix.driver.R;

public enum TaxType implements EnumItem<TaxType> {
    percent(R.string.tax_type_percent),
    fixed(R.string.tax_type_fixed),
    no_tax(R.string.tax_type_no_tax);

    private final int caption;

    TaxType(int caption) {
        this.caption = caption;
    }

    @Override
    public int getCaption() {
        return caption;
    }
}
