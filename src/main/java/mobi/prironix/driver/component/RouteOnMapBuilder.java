/*
 * Declares building, through the given map-object factory, a RouteOnMapContainer for one order's
 * history details. The result is never null.
 */
package mobi.prironix.driver.component;

import android.support.annotation.NonNull;

import mobi.prironix.common.map.builders.MapObjectBuilderFactory;
import mobi.prironix.driver.model.local.RouteOnMapContainer;
import mobi.prironix.driver.model.repository.OrderHistoryDetails;

public interface RouteOnMapBuilder {

    @NonNull
    RouteOnMapContainer buildRouteOnMap(@NonNull final MapObjectBuilderFactory mapObjectBuilderFactory,
                                        @NonNull final OrderHistoryDetails orderHistoryDetails);
}
