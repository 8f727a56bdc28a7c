/*
 * Declares drawing on a map: the driver's own position, and a ConcurrentDriverItem placed using
 * the user's location and the selected category.
 */
package mobi.prironix.driver.component;

import android.support.annotation.NonNull;

import mobi.prironix.common.map.Map;
import mobi.prironix.common.model.location.LocationPoint;
import mobi.prironix.common.model.logic.Category;
import mobi.prironix.driver.model.rest.response.items.ConcurrentDriverItem;

public interface DriverOnCityMapDrawer {

    void drawDriverOnCityMap(@NonNull Map map, @NonNull LocationPoint driverLocation);

    void drawDriverConcurrent(@NonNull ConcurrentDriverItem driverConcurrentItem,
                              @NonNull Map map,
                              @NonNull LocationPoint userLocation,
                              @NonNull Category selectedCategory);
}
