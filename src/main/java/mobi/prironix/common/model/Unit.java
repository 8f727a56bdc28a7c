/*
 * Measure unit contract that reports how and at what size the unit is displayed, and supplies its
 * abbreviation for a Context.
 */
package mobi.prironix.common.model;

import android.content.Context;

import mobi.prironix.common.model.logic.UnitDisplaySize;
import mobi.prironix.common.model.logic.UnitDisplayType;

/**
 * Measure units interface
 */
public interface Unit {
    UnitDisplayType getDisplay();
    UnitDisplaySize getUnitSize();
    String getAbbreviation(Context context);
}
