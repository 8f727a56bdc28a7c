/*
 * Common contract for brands and models: a code, a primary name, an optional alternative name, and
 * a name list used for prefix search. Full names default to the plain ones, and CarModel overrides
 * them to prepend the brand.
 */
package mobi.prironix.driver.model.local.car;

import android.os.Parcelable;

import java.util.List;

import mobi.prironix.common.utils.DataUtils;

public interface CarItem extends Parcelable {

    boolean isComplete();

    String getCode();

    String getPrimaryName();

    default String getFullPrimaryName() {
        return getPrimaryName();
    }

    default boolean hasAlternativeName() {
        return getAlternativeName() != null;
    }

    String getAlternativeName();

    default String getFullAlternativeName() {
        return getAlternativeName();
    }

    List<String> getNames();

    /**
     * Case-sensitive prefix test against each entry of getNames; an empty list gives false.
     */
    default boolean strictMatch(String search) {
        for (String name : getNames()) {
            if (name.startsWith(search)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both the search and every name pass through DataUtils.getUniqueAlphabetString before the
     * prefix test.
     */
    default boolean appropriateMatch(String search) {
        String uniqueSearch = DataUtils.getUniqueAlphabetString(search);
        for (String name : getNames()) {
            if (DataUtils.getUniqueAlphabetString(name).startsWith(uniqueSearch)) {
                return true;
            }
        }
        return false;
    }

    // Unchecked cast to the type expected by the caller
    default  <T> T toModel() {
        return (T) this;
    }
}
