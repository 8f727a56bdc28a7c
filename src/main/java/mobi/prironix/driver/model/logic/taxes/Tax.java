/*
 * Contract for a tax rule: its TaxType, the amount charged on a given order cost, and a string
 * form of its settings.
 */
package mobi.prironix.driver.model.logic.taxes;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

import java.math.BigDecimal;

public interface Tax {
    @NonNull
    TaxType getTaxType();

    @Nullable
    BigDecimal getValue(BigDecimal orderCost);

    @Nullable
    String serialize();
}
