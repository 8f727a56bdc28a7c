/*
 * Tax charged as a percentage of the order cost, held as a BigDecimal such as 5 for five percent
 * and serialized as its plain string.
 */
package mobi.prironix.driver.model.logic.taxes.impl;

import io.reactivex.annotations.NonNull;

import java.math.BigDecimal;
import java.math.RoundingMode;

import mobi.prironix.driver.model.logic.taxes.Tax;
import mobi.prironix.driver.model.logic.taxes.TaxType;

public class PercentTax implements Tax {
    private final BigDecimal percentValue;

    public static BigDecimal getDefaultPercent() {
        return new BigDecimal("5");
    }

    public PercentTax(BigDecimal percentValue) {
        this.percentValue = percentValue;
    }

    public PercentTax(String content) {
        // Strips trailing zeros so "5.00" and "5" give equal taxes; "100" becomes 1E+2, which
        // toPlainString writes back as 100.
        this.percentValue = new BigDecimal(content).stripTrailingZeros();
    }

    @NonNull
    @Override
    public BigDecimal getValue(BigDecimal orderCost) {
        // movePointLeft(2) turns 5 into 0.05; 333.33 times 0.05 is 16.6665, rounded half up to
        // 16.67.
        return orderCost
                .multiply(percentValue.movePointLeft(2))
                .setScale(2, RoundingMode.HALF_UP);
    }

    public BigDecimal getPercentValue() {
        return percentValue;
    }

    @NonNull
    @Override
    public TaxType getTaxType() {
        return TaxType.percent;
    }

    @NonNull
    @Override
    public String serialize() {
        return percentValue.toPlainString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PercentTax)) return false;

        PercentTax that = (PercentTax) o;

        // BigDecimal.equals compares scale, so a tax built from 5.0 through the BigDecimal
        // constructor differs from one built from 5.
        return percentValue.equals(that.percentValue);

    }

    @Override
    public int hashCode() {
        return percentValue.hashCode();
    }
}
