/*
 * Collects center, radius and colors for a circle into one library CircleOptions instance. The
 * setters change that instance in place and return this builder, so calls can be chained.
 * GoogleMap.addCircle later casts the result of toCircle() back to CircleOptions and adds it to
 * the map. getBoundsBox reads the center and radius back out of the same options.
 */
package mobi.prironix.common.map.impl.google;

import android.support.annotation.NonNull;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLngBounds;

import mobi.prironix.common.map.builders.CircleBuilder;
import mobi.prironix.common.map.impl.common.AbstractBuilder;
import mobi.prironix.common.map.impl.common.BoundsBox;
import mobi.prironix.common.model.location.LocationPoint;
import mobi.prironix.common.utils.MapUtils;

final class GoogleCircleBuilder extends AbstractBuilder<GoogleCircleBuilder> implements CircleBuilder {
    private final CircleOptions circleOptions = new CircleOptions();

    @NonNull
    @Override
    public CircleBuilder center(@NonNull LocationPoint center) {
        circleOptions.center(center.toLatLng());
        return this;
    }

    @NonNull
    @Override
    public CircleBuilder radius(double radius) {
        circleOptions.radius(radius);
        return this;
    }

    @NonNull
    @Override
    public CircleBuilder fillColor(int color) {
        circleOptions.fillColor(color);
        return this;
    }

    @NonNull
    @Override
    public CircleBuilder strokeColor(int color) {
        circleOptions.strokeColor(color);
        return this;
    }

    /**
     * Returns the live options object, not a copy. Any setter called after this point still
     * changes what the caller holds.
     */
    @NonNull
    @Override
    public CircleOptions toCircle() throws ClassCastException {
        return circleOptions;
    }

    @NonNull
    @Override
    public BoundsBox getBoundsBox() {
        // The center and radius come only from the options. center() should be called before this,
        // because the center is not set until then.
        LatLngBounds latLngBounds = MapUtils.boundsWithCenterAndLatLngDistance(circleOptions.getCenter(),
                circleOptions.getRadius());
        return new BoundsBox(latLngBounds);
    }
}
