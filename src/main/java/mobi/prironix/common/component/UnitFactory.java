/*
 * Creates Unit values from a string resource, a display placement and a size. Both units here
 * place the abbreviation after the value; percent is large and min is small. The text is resolved
 * from the resource each time it is asked for.
 */
package mobi.prironix.common.component;

import android.content.Context;
import android.support.annotation.StringRes;

import mobi.prironix.common.model.Unit;
import mobi.prironix.common.model.logic.UnitDisplaySize;
import mobi.prironix.common.model.logic.UnitDisplayType;
import mobi.prironix.driver.R;

public final class UnitFactory {

    public static Unit percent() {
        return new DefaultUnit(R.string.unit_percent, UnitDisplayType.after, UnitDisplaySize.large);
    }

    public static Unit min() {
        return new DefaultUnit(R.string.unit_min, UnitDisplayType.after, UnitDisplaySize.small);
    }

    /**
     * Private, so the class is used only through its static methods.
     */
    private UnitFactory() {
    }

    /**
     * Immutable, with a new instance made by each factory call.
     */
    private static final class DefaultUnit implements Unit {

        @StringRes
        private final int abbreviation;
        private final UnitDisplayType display;
        private final UnitDisplaySize unitSize;

        private DefaultUnit(@StringRes int abbreviation, UnitDisplayType display, UnitDisplaySize size) {
            this.abbreviation = abbreviation;
            this.display = display;
            this.unitSize = size;
        }

        @Override
        public String getAbbreviation(Context context) {
            // Looked up through the given context on every call, so the text follows that
            // context's resources and locale.
            return context.getString(abbreviation);
        }

        @Override
        public UnitDisplayType getDisplay() {
            return display;
        }

        @Override
        public UnitDisplaySize getUnitSize() {
            return unitSize;
        }
    }
}
