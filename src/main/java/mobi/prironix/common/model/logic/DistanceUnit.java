/*
 * Distance units for display. KM passes values through unchanged, ML applies a fixed factor, and
 * each unit names the smaller SubDistanceUnit used alongside it. Both units always display small
 * and after the value.
 */
package mobi.prironix.common.model.logic;

import android.content.Context;
import android.support.annotation.PluralsRes;
import android.support.annotation.StringRes;

import java.math.BigDecimal;
import java.math.RoundingMode;

import mobi.prironix.common.model.Unit;
import mobi.prironix.driver.R;

public enum DistanceUnit
        implements Unit {

    KM(BigDecimal.ZERO, R.string.unit_km, R.plurals.unit_km, SubDistanceUnit.METER),
    ML(new BigDecimal("1.609344"), R.string.unit_ml, R.plurals.unit_ml, SubDistanceUnit.YARD),;

    private final BigDecimal scale;
    @StringRes
    private final int abbreviation;
    @PluralsRes
    private final int fullName;
    private final SubDistanceUnit subDistanceUnit;

    DistanceUnit(BigDecimal scale, @StringRes int abbreviation, @PluralsRes int fullName, SubDistanceUnit subDistanceUnit) {
        this.scale = scale;
        this.abbreviation = abbreviation;
        this.fullName = fullName;
        this.subDistanceUnit = subDistanceUnit;
    }

    @StringRes
    public int getAbbreviation() {
        return abbreviation;
    }

    /**
     * KM returns the input untouched, keeping its original scale. ML multiplies by 1.609344 and
     * rounds half-up to three places, so 10 becomes 16.093.
     */
    public BigDecimal getValue(BigDecimal distance) {
        //noinspection SimplifiableIfStatement
        if (this == KM)
            return distance;
        else
            return distance.multiply(scale).setScale(3, RoundingMode.HALF_UP);
    }

    /**
     * Returns METER for KM and YARD for ML.
     */
    public SubDistanceUnit getSubDistanceUnit() {
        return subDistanceUnit;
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
