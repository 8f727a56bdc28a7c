/*
 * Draws the driver's own position on a city map as a car marker inside concentric radius circles,
 * and draws other drivers as markers tagged with their items. Each draw first releases the map
 * objects drawn last time, held in circles, marker and driverConcurrentMarkers, so repeated calls
 * replace drawings rather than stack them. drawDriverOnCityMap adds the circles, then the car
 * marker, then moves the camera to the bounds of the largest circle. Radii, prices, units,
 * currency and car category all come from local stores on each call.
 */
package mobi.prironix.driver.component.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import mobi.prironix.common.map.builders.CircleBuilder;
import mobi.prironix.common.map.impl.common.BoundsBox;
import mobi.prironix.common.map.impl.common.MarkerSettingsImpl;
import mobi.prironix.common.map.objects.Circle;
import mobi.prironix.common.map.objects.MapObject;
import mobi.prironix.common.map.objects.Marker;
import mobi.prironix.common.model.location.LocationPoint;
import mobi.prironix.common.model.logic.Category;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.storage.UnitsLocalStore;
import mobi.prironix.common.utils.AndroidUtils;
import mobi.prironix.common.utils.FormatUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.component.DriverOnCityMapDrawer;
import mobi.prironix.driver.model.rest.common.RadiusExtraSelector;
import mobi.prironix.driver.model.rest.common.RadiusSelector;
import mobi.prironix.driver.model.rest.request.signup.Car;
import mobi.prironix.driver.model.rest.response.items.ConcurrentDriverItem;
import mobi.prironix.driver.storage.CarLocalStore;
import mobi.prironix.driver.storage.RadiusSelectorLocalStorage;
import mobi.prironix.driver.utils.AppUtils;

public class DefaultDriverOnCityMapDrawer implements DriverOnCityMapDrawer {

    private final CarLocalStore carLocalStore;
    private final RadiusSelectorLocalStorage radiusSelectorLocalStorage;
    private final UnitsLocalStore unitsLocalStore;
    private final Context context;

    /**
     * Null until the first draw; afterwards it holds every circle added by the latest
     * drawVisibilityRadius, extras and default alike.
     */
    private List<MapObject> circles;
    /**
     * The car marker from the latest drawCarMarker, released before a new one is added.
     */
    private Marker marker;
    /**
     * Keyed by driver id, so a driver drawn again at a new point replaces its old marker.
     */
    private final Map<Long, Marker> driverConcurrentMarkers = new HashMap<>();

    public DefaultDriverOnCityMapDrawer(Context context) {
        carLocalStore = LocalStoreFactory.getLocalStore(CarLocalStore.class);
        radiusSelectorLocalStorage = LocalStoreFactory.getLocalStore(RadiusSelectorLocalStorage.class);
        unitsLocalStore = LocalStoreFactory.getLocalStore(UnitsLocalStore.class);
        this.context = context;
    }

    @Override
    public void drawDriverOnCityMap(@NonNull mobi.prironix.common.map.Map map, @NonNull LocationPoint currentLocation) {
        BoundsBox bounds = drawVisibilityRadius(map, currentLocation);
        drawCarMarker(map, currentLocation);
        // The camera moves only after the circles and the marker are on the map, using the bounds
        // returned for the outermost circle.
        map.move(bounds, 40);
    }

    /**
     * Returns the bounds of the outermost circle. Extras are iterated largest first, so the first
     * extra builder is kept. With no extras, the default circle's bounds are used.
     */
    private BoundsBox drawVisibilityRadius(mobi.prironix.common.map.Map map, LocationPoint currentLocation) {
        if (circles != null) {
            for (MapObject circle : circles) {
                circle.release();
            }
        }
        RadiusSelector radiusSelector = radiusSelectorLocalStorage.getRadiusSelector();
        // The count is only a capacity hint; the list grows if more circles are added.
        circles = new ArrayList<>(radiusSelector.getRadiusesCount());
        CircleBuilder radiusWithExtraBuilder = null;
        // Example: with extras of 5 and 3 and a default of 2, circles are added in the order 5, 3,
        // 2, and the bounds come from the 5 circle.
        for (RadiusExtraSelector radiusExtraSelector : getVisibilityRadiusesOrderedDesc(radiusSelector)) {
            String formattedDistance = context.getResources().getString(R.string.message_radius_selector,
                    FormatUtils.format(context, radiusExtraSelector.getRadius(), unitsLocalStore.getDistanceUnit()),
                    FormatUtils.format(context, radiusExtraSelector.getPrice(), unitsLocalStore.getNationalCurrency()));
            CircleBuilder builder = addCircle(map, currentLocation, formattedDistance,
                    radiusExtraSelector.getRadius().doubleValue(),
                    R.color.map_extra_circle_border,
                    R.color.map_extra_circle_background);
            // Only the first assignment sticks, so this keeps the largest extra circle.
            if (radiusWithExtraBuilder == null) radiusWithExtraBuilder = builder;
        }
        // The default circle is drawn last, after all extras, in its own colours and with a title
        // that has no price.
        String title = context.getResources().getString(R.string.message_default_radius,
                FormatUtils.format(context, radiusSelector.getRadius(), unitsLocalStore.getDistanceUnit()));
        CircleBuilder builder = addCircle(map, currentLocation, title,
                radiusSelector.getRadius().doubleValue(),
                R.color.map_circle_border,
                R.color.map_circle_background);
        return radiusWithExtraBuilder != null
                ? radiusWithExtraBuilder.getBoundsBox()
                : builder.getBoundsBox();
    }

    private Collection<RadiusExtraSelector> getVisibilityRadiusesOrderedDesc(RadiusSelector radiusSelector) {
        if (!radiusSelector.hasExtra()) {
            return Collections.emptyList();
        }
        // Descending comparator on radius; two extras with equal radii compare as 0, so the
        // TreeSet keeps only the first one added.
        Collection<RadiusExtraSelector> visibilityRadiuses = new TreeSet<>((o1, o2) -> o2.getRadius().compareTo(o1.getRadius()));
        visibilityRadiuses.addAll(radiusSelector.getExtra());
        return visibilityRadiuses;
    }

    private CircleBuilder addCircle(mobi.prironix.common.map.Map map, LocationPoint currentLocation,
                                    String title, double radius,
                                    @ColorRes int color, @ColorRes int backgroundColor) {
        // The builder is returned so the caller can read the circle's bounds after it is added.
        CircleBuilder builder = map.getMapView().getMapObjectBuilderFactory().newCircleBuilder();
        // radius is in kilometres, the circle expects metres
        Circle circle = map.addCircle(builder.center(currentLocation)
                .radius(radius * 1000.0)
                .strokeColor(context.getResources().getColor(color))
                .fillColor(context.getResources().getColor(backgroundColor))
                .tag(title));
        // Relies on circles being created first, which drawVisibilityRadius does before calling
        // here.
        circles.add(circle);
        return builder;
    }

    private void drawCarMarker(mobi.prironix.common.map.Map map, LocationPoint currentLocation) {
        // Releases the previous car marker so only one is shown; the icon follows the stored car's
        // category.
        if (marker != null) marker.release();
        Car car = carLocalStore.getCar();
        Bitmap bitmap = AndroidUtils.getBitmapFromVectorDrawable(context,
                AppUtils.getCategoryImage(car.getCategory()),
                0.5);
        marker = map.addMarker(new MarkerSettingsImpl(bitmap, currentLocation));
    }

    @Override
    public void drawDriverConcurrent(@NonNull ConcurrentDriverItem concurrentDriver, @NonNull mobi.prironix.common.map.Map map, @NonNull LocationPoint location, @NonNull Category category) {
        // The driver's previous concurrentMarker is replaced rather than duplicated.
        Marker drawnMarker = driverConcurrentMarkers.get(concurrentDriver.getId());
        if (drawnMarker != null) drawnMarker.release();
        // The icon follows the category argument, not the stored car.
        Bitmap bitmap = AndroidUtils.getBitmapFromVectorDrawable(context,
                AppUtils.getConcurrentCategoryImage(category),
                0.5);
        Marker concurrentMarker = map.addMarker(new MarkerSettingsImpl(bitmap, location));
        // Attaches the driver item to its concurrentMarker.
        concurrentMarker.setTag(concurrentDriver);
        driverConcurrentMarkers.put(concurrentDriver.getId(), concurrentMarker);
    }
}
