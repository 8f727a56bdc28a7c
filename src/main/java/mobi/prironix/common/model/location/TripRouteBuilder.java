/*
 * Groups successive location fixes into TripRouteItem segments and hands the collected list to
 * TripRoute. A new segment starts whenever the in-city flag changes or after suspend.
 */
package mobi.prironix.common.model.location;

import java.util.ArrayList;
import java.util.List;

import mobi.prironix.common.model.logic.TripRouteType;

public class TripRouteBuilder {

    private final List<TripRouteItem> routes;
    private TripRouteType lastTripRouteType;

    public TripRouteBuilder() {
        this.routes = new ArrayList<>(1);
    }

    /**
     * Clearing the last type forces the next point into a fresh segment even if its type matches,
     * which splits the route at a gap.
     */
    public void suspend() {
        if (lastTripRouteType == null) return;
        lastTripRouteType = null;
    }

    public void addTripLocationPoint(boolean inCity, LocationPoint locationPoint) {
        TripRouteType tripRouteType = inCity ? TripRouteType.in_city : TripRouteType.out_city;
        if (lastTripRouteType == null || tripRouteType != lastTripRouteType) {
            lastTripRouteType = tripRouteType;
            routes.add(new TripRouteItem(tripRouteType));
        }
        // A segment always exists here, because the branch above adds one whenever
        // lastTripRouteType is null, including on the first call.
        routes.get(routes.size() - 1).getLocationPoints().add(locationPoint);
    }

    /**
     * TripRoute wraps this same list, so points added after build also appear in the built route.
     */
    public TripRoute build() {
        return new TripRoute(routes);
    }
}
