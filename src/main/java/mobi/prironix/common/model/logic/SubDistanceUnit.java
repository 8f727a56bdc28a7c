/*
 * Small distance units, each with a fixed multiplier, a caption resource and plural resources.
 * Both display small and after the value.
 */
package mobi.prironix.common.model.logic;

import android.content.Context;
import android.support.annotation.PluralsRes;
import android.support.annotation.StringRes;

import java.math.BigDecimal;

import mobi.prironix.common.model.Unit;
import mobi.prironix.driver.R;

public enum SubDistanceUnit
        implements Unit {

    /**
     * Multipliers: 0.001 for METER and 0.0009144 for YARD, applied by getValue.
     */
    METER(new BigDecimal("0.001"), R.string.unit_meter, R.plurals.unit_meter),
    YARD(new BigDecimal("0.0009144"), R.string.unit_yard, R.plurals.unit_yard);;

    private final BigDecimal scale;
    @StringRes
    private final int abbreviation;
    @PluralsRes
    private final int fullName;

    SubDistanceUnit(BigDecimal scale, @StringRes int abbreviation, @PluralsRes int fullName) {
        this.scale = scale;
        this.abbreviation = abbreviation;
        this.fullName = fullName;
    }

    @StringRes
    public int getAbbreviation() {
        return abbreviation;
    }

    /**
     * No rounding is applied: the result's scale is the sum of both scales, so 500 with YARD gives
     * 0.4572000.
     */
    public BigDecimal getValue(BigDecimal distance) {
        return distance.multiply(scale);
    }

    @Override
    public UnitDisplayType getDisplay() {
        return UnitDisplayType.after;
    }

    @Override
    public String getAbbreviation(Context context) {
        return context.getString(abbreviation);
    }

    @Override
    public UnitDisplaySize getUnitSize() {
        return UnitDisplaySize.small;
    }
}
