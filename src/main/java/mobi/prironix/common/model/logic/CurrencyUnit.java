/*
 * Supported currencies named by ISO code. Each records whether its symbol goes before or after the
 * amount, a large or small display size, and three string resources: an abbreviation, plural full
 * names and an "in" form. Because it implements Unit, formatting code can handle currencies the
 * same way as distance units. Text is produced only through a Context passed to the getters.
 */
package mobi.prironix.common.model.logic;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.PluralsRes;
import android.support.annotation.StringRes;

import mobi.prironix.common.model.Unit;
import mobi.prironix.driver.R;

public enum CurrencyUnit
        implements Unit {

    /**
     * Constructor arguments run in this order: symbol position, size, abbreviation, plurals,
     * in-form.
     */
    AMD(UnitDisplayType.after, UnitDisplaySize.small, R.string.currency_amd, R.plurals.currency_amd, R.string.currency_amd_in),
    AZN(UnitDisplayType.after, UnitDisplaySize.small, R.string.currency_azn, R.plurals.currency_azn, R.string.currency_azn_in),
    BYN(UnitDisplayType.after, UnitDisplaySize.large, R.string.currency_byn, R.plurals.currency_byn, R.string.currency_byn_in),
    GEL(UnitDisplayType.after, UnitDisplaySize.small, R.string.currency_gel, R.plurals.currency_gel, R.string.currency_gel_in),
    KGS(UnitDisplayType.after, UnitDisplaySize.small, R.string.currency_kgs, R.plurals.currency_kgs, R.string.currency_kgs_in),
    KZT(UnitDisplayType.after, UnitDisplaySize.small, R.string.currency_kzt, R.plurals.currency_kzt, R.string.currency_kzt_in),
    MDL(UnitDisplayType.after, UnitDisplaySize.large, R.string.currency_mdl, R.plurals.currency_mdl, R.string.currency_mdl_in),
    RUB(UnitDisplayType.after, UnitDisplaySize.small, R.string.currency_rub, R.plurals.currency_rub, R.string.currency_rub_in),
    UAH(UnitDisplayType.after, UnitDisplaySize.small, R.string.currency_uah, R.plurals.currency_uah, R.string.currency_uah_in),
    /**
     * USD is the only currency whose symbol is placed before the amount.
     */
    USD(UnitDisplayType.before, UnitDisplaySize.large, R.string.currency_usd, R.plurals.currency_usd, R.string.currency_usd_in),
    UZS(UnitDisplayType.after, UnitDisplaySize.small, R.string.currency_uzs, R.plurals.currency_uzs, R.string.currency_uzs_in),
    ;

    private final UnitDisplayType display;
    private final UnitDisplaySize unitSize;
    @StringRes
    private final int abbreviation;
    @PluralsRes
    private final int fullName;
    @StringRes
    private final int inFullName;

    CurrencyUnit(UnitDisplayType display, UnitDisplaySize unitSize, @StringRes int abbreviation,
                 @PluralsRes int fullName, @StringRes int inFullName) {
        this.display = display;
        this.unitSize = unitSize;
        this.abbreviation = abbreviation;
        this.fullName = fullName;
        this.inFullName = inFullName;
    }

    @Override
    @NonNull
    public UnitDisplayType getDisplay() {
        return display;
    }

    @Override
    @NonNull
    public UnitDisplaySize getUnitSize() {
        return unitSize;
    }

    /**
     * Returns the raw resource id; the Context overload below resolves that same id to text.
     */
    @StringRes
    public int getAbbreviation() {
        return abbreviation;
    }

    @Override
    public String getAbbreviation(@NonNull Context context) {
        return context.getString(abbreviation);
    }

    /**
     * getQuantityString picks the plural form for quantity using the current locale's rules, so 1,
     * 3 and 5 can yield different words.
     */
    @NonNull
    public String getFullName(@NonNull Context context, int quantity) {
        return context.getResources().getQuantityString(fullName, quantity);
    }

    /**
     * Returned only as a resource id; this enum never resolves it to text.
     */
    @StringRes
    public int getInFullName() {
        return inFullName;
    }

}
