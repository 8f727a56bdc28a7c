/*
 * Marks a car brand as an incomplete selection; models report complete.
 */
package mobi.prironix.driver.model.local.car;

import android.os.Parcelable;

public interface CarBrand extends CarItem, Parcelable {

    @Override
    default boolean isComplete() {
        return false;
    }
}
