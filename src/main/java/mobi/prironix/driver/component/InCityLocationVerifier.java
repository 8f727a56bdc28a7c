/*
 * Declares a check of whether a location lies in a city; the city name may be null.
 */
package mobi.prironix.driver.component;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

import mobi.prironix.common.model.location.LocationPoint;

public interface InCityLocationVerifier {

    boolean isLocationInCity(@NonNull LocationPoint locationPoint, @Nullable String city);

}
