/*
 * Builds a circle as an osmdroid Polygon by sampling points around a center at a given radius.
 * Colors go straight to the polygon, while changing the center or radius only marks the geometry
 * stale; toCircle regenerates the points and bounding box on its next call, so a center must be
 * set before it.
 */
package mobi.prironix.common.map.impl.osm;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import mobi.prironix.common.map.builders.CircleBuilder;
import mobi.prironix.common.model.location.LocationPoint;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Polygon;

final class OsmCircleBuilder extends AbstractBoundingBoxBuilder<OsmCircleBuilder> implements CircleBuilder {

    /**
     * True while the polygon's points match the current center and radius; the setters clear it so
     * toCircle rebuilds.
     */
    private boolean build;
    private final Polygon polygon;
    private double radius;
    private LocationPoint center;

    OsmCircleBuilder() {
        polygon = new Polygon();
    }

    @NonNull
    @Override
    public CircleBuilder center(@NonNull final LocationPoint center) {
        this.center = center;
        this.build = false;
        // The box is reset so that the rebuild starts fresh instead of merging with the previous
        // circle's extent.
        resetBox();
        return this;
    }

    @NonNull
    @Override
    public CircleBuilder radius(final double radius) {
        this.radius = radius;
        this.build = false;
        resetBox();
        return this;
    }

    @NonNull
    @Override
    public CircleBuilder fillColor(final int argb) {
        polygon.setFillColor(argb);
        return this;
    }

    @NonNull
    @Override
    public CircleBuilder strokeColor(final int argb) {
        polygon.setStrokeColor(argb);
        return this;
    }

    @NonNull
    @Override
    public Polygon toCircle() throws ClassCastException {
        if (!build) {
            final GeoPoint geoPoint = center.toGeoPoint();
            final List<GeoPoint> points = new ArrayList<>();
            // One vertex per whole degree, 0 through 359, giving 360 points; destinationPoint
            // treats radius as a distance in meters along each bearing.
            for (float i = 0; i < 360; i += 1) {
                final GeoPoint destination = geoPoint.destinationPoint(radius, i);
                points.add(destination);
            }
            polygon.setPoints(points);
            computeBoundsBox(points);
            build = true;
        }
        return polygon;
    }
}
