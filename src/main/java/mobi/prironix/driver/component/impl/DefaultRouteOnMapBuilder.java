/*
 * Turns an order's history details into map objects: one marker for the departure, one per
 * destination stop, and one colored polyline per route item that is not a city border. The
 * polylines' bounds boxes are collected into a list that getRoutePolylines fills. They are merged
 * into one box, which RouteOnMapContainer receives along with the markers and lines. Consecutive
 * non-border items are drawn joined, because each line starts at the previous item's last point.
 */
package mobi.prironix.driver.component.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import mobi.prironix.common.map.builders.MapObjectBuilderFactory;
import mobi.prironix.common.map.builders.MarkerSettings;
import mobi.prironix.common.map.builders.PolylineBuilder;
import mobi.prironix.common.map.impl.common.BoundsBox;
import mobi.prironix.common.map.impl.common.MarkerSettingsImpl;
import mobi.prironix.common.model.location.LocationPoint;
import mobi.prironix.common.model.location.TripPoint;
import mobi.prironix.common.model.location.TripRoute;
import mobi.prironix.common.model.location.TripRouteItem;
import mobi.prironix.common.model.logic.TripRouteType;
import mobi.prironix.common.utils.AndroidUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.component.RouteOnMapBuilder;
import mobi.prironix.driver.model.local.RouteOnMapContainer;
import mobi.prironix.driver.model.repository.OrderHistoryDetails;

public class DefaultRouteOnMapBuilder implements RouteOnMapBuilder {
    private final Context context;

    public DefaultRouteOnMapBuilder(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RouteOnMapContainer buildRouteOnMap(@NonNull MapObjectBuilderFactory factory, @NonNull OrderHistoryDetails order) {
        List<MarkerSettings> markers = getRoutePoints(order);
        List<BoundsBox> boundsBoxes = new ArrayList<>();
        // boundsBoxes is filled as a side effect, one entry per drawn polyline, so it must exist
        // before this call.
        List<PolylineBuilder> lines = getRoutePolylines(factory, order, boundsBoxes);
        return new RouteOnMapContainer(markers, lines, BoundsBox.merge(boundsBoxes));
    }

    private List<MarkerSettings> getRoutePoints(OrderHistoryDetails order) {
        // Capacity 2 is only an initial size; the list grows with the number of stops.
        List<MarkerSettings> markers = new ArrayList<>(2);
        markers.add(createMarkerOptions(0, order.getDeparture().getLocationPoint()));
        // Index 0 is the departure and stops are numbered from 1, though getIcon gives every index
        // above 0 the same drawable.
        int icon = 1;
        for (TripPoint stop : order.getDestination().getItems()) {
            markers.add(createMarkerOptions(icon, stop.getLocationPoint()));
            icon++;
        }
        return markers;
    }

    private MarkerSettings createMarkerOptions(int icon, LocationPoint point) {
        Bitmap markerIcon = AndroidUtils.getBitmapFromVectorDrawable(context, getIcon(icon), 2.0);
        return new MarkerSettingsImpl(markerIcon, point);
    }

    private int getIcon(int icon) {
        // 0 selects the A marker; any other value, negatives included, selects the B marker.
        switch (icon) {
            case 0:
                return R.drawable.ic_location_a_accent;
            default:
                return R.drawable.ic_location_b_accent;
        }
    }

    private List<PolylineBuilder> getRoutePolylines(MapObjectBuilderFactory factory, OrderHistoryDetails order, List<BoundsBox> boundsBoxes) {
        List<TripRouteItem> items = order.getRoute().getItems();
        List<PolylineBuilder> polylines = new ArrayList<>(items.size());
        for (int i = 0; i < items.size(); i++) {
            TripRouteItem item = items.get(i);
            // Border items get no line of their own, and they also keep the next item from being
            // joined to them.
            if (item.getType() == TripRouteType.city_border) {
                continue;
            }
            PolylineBuilder polylineBuilder = factory.newPolylineBuilder();
            // Runs before the item's own points are added, so the joining point comes first in the
            // line.
            addLineBetweenInAndOutCitiesAreas(order.getRoute(), i, polylineBuilder);
            for (LocationPoint point : item.getLocationPoints()) {
                polylineBuilder.add(point);
            }
            polylines.add(polylineBuilder.color(context.getResources().getColor(item.getType().getRouteColor())));
            // Taken after all points are added, so the box also covers the joining point.
            boundsBoxes.add(polylineBuilder.getBoundsBox());
        }
        return polylines;
    }

    private void addLineBetweenInAndOutCitiesAreas(TripRoute route, int i, PolylineBuilder polylineBuilder) {
        // Example: items [X, Y] give Y's line a first point equal to X's last; items [X, border,
        // Y] give Y no extra point. The previous item must have at least one point, or the get
        // below throws IndexOutOfBoundsException.
        if (i > 0) {
            TripRouteItem prevItem = route.getItems().get(i - 1);
            if (prevItem.getType() != TripRouteType.city_border) {
                List<LocationPoint> locationPoints = prevItem.getLocationPoints();
                LocationPoint locationPoint = locationPoints.get(locationPoints.size() - 1);
                polylineBuilder.add(locationPoint);
            }
        }
    }
}
