/*
 * Bundles what a route needs on a map: marker settings for its points, polyline builders for its
 * path and the bounding box around it, so all three can be passed along as one value. The lists
 * are stored as given, not copied, and the fields cannot be reassigned.
 */
package mobi.prironix.driver.model.local;

import java.util.List;

import mobi.prironix.common.map.builders.MarkerSettings;
import mobi.prironix.common.map.builders.PolylineBuilder;
import mobi.prironix.common.map.impl.common.BoundsBox;

public class RouteOnMapContainer {

    private final List<MarkerSettings> routePoints;
    private final List<PolylineBuilder> routePolylines;
    private final BoundsBox routeBoundingBox;

    public RouteOnMapContainer(final List<MarkerSettings> routePoints, final List<PolylineBuilder> routePolylines, final BoundsBox routeBoundingBox) {
        this.routePoints = routePoints;
        this.routePolylines = routePolylines;
        this.routeBoundingBox = routeBoundingBox;
    }

    public List<MarkerSettings> getRoutePoints() {
        return routePoints;
    }

    public List<PolylineBuilder> getRoutePolylines() {
        return routePolylines;
    }

    public BoundsBox getRouteBoundingBox() {
        return routeBoundingBox;
    }
}
