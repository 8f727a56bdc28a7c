/*
 * Model-level item whose full code and names put the owning brand's values first; the full-value
 * defaults here read getCarBrand.
 */
package mobi.prironix.driver.model.local.car;

import android.os.Parcelable;
import mobi.prironix.driver.model.Constants;

public interface CarModel extends CarItem, Parcelable {

    default String getFullCode() {
        // Brand code, the shared delimiter constant, then the model code.
        return getCarBrand().getCode() + Constants.CAR_BRAND_AND_MODEL_DELIMITER + getCode();
    }

    default String getFullPrimaryName() {
        return getCarBrand().getPrimaryName() + " " + getPrimaryName();
    }

    /**
     * A result exists only when the model itself has an alternative name. Brand alt X with model
     * alt Y gives "X Y", no brand alt gives "Y", and no model alt gives null.
     */
    default String getFullAlternativeName() {
        StringBuilder builder = new StringBuilder();
        if (hasAlternativeName()) {
            if (getCarBrand().hasAlternativeName()) {
                builder.append(getCarBrand().getAlternativeName());
            }
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(getAlternativeName());
        }
        return builder.length() > 0 ? builder.toString() : null;
    }

    default String getFullName() {
        return getCarBrand().getPrimaryName() + " " + getPrimaryName();
    }

    CarBrand getCarBrand();

    @Override
    default boolean isComplete() {
        return true;
    }
}
