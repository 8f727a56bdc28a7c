package mobi.prironix.driver.model.logic.taxes.impl;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

import java.math.BigDecimal;

import mobi.prironix.driver.model.logic.taxes.Tax;
import mobi.prironix.driver.model.logic.taxes.TaxType;

/**
 * The "no tax" choice. Its value is null rather than zero, so that the report shows no tax row
 * (ResultReport.hasTaxes) and the profit calculation skips it. It has no content to store;
 * TaxFactory ignores the content for no_tax.
 */
public class NoTax implements Tax {

    @NonNull
    @Override
    public TaxType getTaxType() {
        return TaxType.no_tax;
    }

    @Nullable
    @Override
    public BigDecimal getValue(BigDecimal orderCost) {
        return null;
    }

    @Nullable
    @Override
    public String serialize() {
        return null;
    }
}
