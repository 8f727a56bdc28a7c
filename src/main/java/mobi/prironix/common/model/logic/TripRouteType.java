/*
 * Route segment kinds, each holding the color resource for drawing it; city_border holds -1
 * instead of a resource id.
 */
package mobi.prironix.common.model.logic;

import mobi.prironix.driver.R;

public enum TripRouteType {

    in_city(R.color.in_city_route_color),
    out_city(R.color.out_city_route_color),
    city_border(-1);


    private final int routeColor;

    TripRouteType(int routeColor) {
        this.routeColor = routeColor;
    }

    public int getRouteColor() {
        return routeColor;
    }
}
