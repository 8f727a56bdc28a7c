/*
 * Builds an osmdroid Polyline one point at a time, growing the inherited bounding box with each
 * point. toPolyline returns the same live line, so points added afterwards also show on a line
 * already on the map.
 */
package mobi.prironix.common.map.impl.osm;

import android.support.annotation.NonNull;

import java.util.Collections;

import mobi.prironix.common.map.builders.PolylineBuilder;
import mobi.prironix.common.model.location.LocationPoint;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Polyline;

final class OsmPolylineBuilder extends AbstractBoundingBoxBuilder<OsmPolylineBuilder> implements PolylineBuilder {

    private final Polyline line;

    OsmPolylineBuilder() {
        line = new Polyline();
    }


    @NonNull
    @Override
    public PolylineBuilder color(final int argb) {
        line.setColor(argb);
        return this;

    }

    @NonNull
    @Override
    public PolylineBuilder add(@NonNull LocationPoint pt) {
        final GeoPoint geoPoint = pt.toGeoPoint();
        line.addPoint(geoPoint);
        // Each point is merged as a one-point box, so the box spans every point added; for example
        // (10, 20) then (12, 25) give latitudes 10 to 12 and longitudes 20 to 25.
        computeBoundsBox(Collections.singletonList(geoPoint));
        return this;

    }

    @NonNull
    @Override
    public Polyline toPolyline() throws ClassCastException {
        return line;
    }
}
