/*
 * Builds a polyline point by point into library options. A bounds builder tracks every point
 * added. GoogleMap.addPolyline casts toPolyline() to PolylineOptions before drawing it.
 */
package mobi.prironix.common.map.impl.google;

import android.support.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;

import mobi.prironix.common.map.builders.PolylineBuilder;
import mobi.prironix.common.map.impl.common.AbstractBuilder;
import mobi.prironix.common.map.impl.common.BoundsBox;
import mobi.prironix.common.model.location.LocationPoint;

final class GooglePolylineBuilder extends AbstractBuilder<GooglePolylineBuilder> implements PolylineBuilder {
    private final PolylineOptions options = new PolylineOptions();
    private final LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

    @NonNull
    @Override
    public PolylineBuilder color(int color) {
        options.color(color);
        return this;
    }

    @NonNull
    @Override
    public PolylineBuilder add(@NonNull LocationPoint locationPoint) {
        // Each point goes both into the line and into the bounds, so the two always hold the same
        // points.
        LatLng latLng = locationPoint.toLatLng();
        options.add(latLng);
        boundsBuilder.include(latLng);
        return this;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T> T toPolyline() {
        return (T) options;
    }

    @NonNull
    @Override
    public BoundsBox getBoundsBox() {
        // Needs at least one add call first, because the library's bounds builder cannot build
        // with no points.
        return new BoundsBox(boundsBuilder.build());
    }
}
