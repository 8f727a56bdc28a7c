/*
 * Builds an osmdroid Polygon from coordinate arrays in GeoJSON order, styling it directly and
 * widening the inherited bounding box with every ring added. Outer points and holes feed the same
 * box. toPolygon returns the live polygon, so later calls on the builder still change an overlay
 * already on the map.
 */
package mobi.prironix.common.map.impl.osm;

import android.support.annotation.NonNull;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

import mobi.prironix.common.map.builders.PolygonBuilder;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Polygon;

final class OsmPolygonBuilder extends AbstractBoundingBoxBuilder<OsmPolygonBuilder> implements PolygonBuilder {

    private final Polygon polygon;
    private final List<List<GeoPoint>> holes;

    OsmPolygonBuilder() {
        polygon = new Polygon();
        holes = new ArrayList<>();
    }

    @NonNull
    @Override
    public PolygonBuilder fillColor(final int argb) {
        polygon.setFillColor(argb);
        return this;
    }

    @NonNull
    @Override
    public PolygonBuilder strokeColor(final int argb) {
        polygon.setStrokeColor(argb);
        return this;
    }

    @NonNull
    @Override
    public PolygonBuilder strokeWidth(final float width) {
        polygon.setStrokeWidth(width);
        return this;
    }

    @NonNull
    @Override
    public PolygonBuilder addPoints(@NonNull final JsonArray coordinates) {
        final List<GeoPoint> points = new ArrayList<>();
        for (int i = 0; i < coordinates.size(); i++) {
            final JsonArray point = coordinates.get(i).getAsJsonArray();
            // Each element is a [longitude, latitude] pair, so index 1 goes first as osmdroid's
            // latitude; for example [30.5, 50.4] becomes latitude 50.4, longitude 30.5.
            final GeoPoint geoPoint = new GeoPoint(point.get(1).getAsDouble(), point.get(0).getAsDouble());
            points.add(geoPoint);
        }
        // Each call replaces the outline with these points and merges them into the bounding box
        // without resetting it.
        polygon.setPoints(points);
        computeBoundsBox(points);
        return this;
    }

    @NonNull
    @Override
    public PolygonBuilder addHoles(@NonNull final JsonArray coordinates) {
        final List<GeoPoint> hole = new ArrayList<>();
        for (int i = 0; i < coordinates.size(); i++) {
            final JsonArray point = coordinates.get(i).getAsJsonArray();
            final GeoPoint geoPoint = new GeoPoint(point.get(1).getAsDouble(), point.get(0).getAsDouble());
            hole.add(geoPoint);
        }
        // Holes accumulate and the whole list is handed to the polygon each time; a hole inside
        // the outline leaves the merged box unchanged.
        holes.add(hole);
        polygon.setHoles(holes);
        computeBoundsBox(hole);
        return this;
    }

    @NonNull
    @Override
    public Polygon toPolygon() throws ClassCastException {
        return polygon;
    }
}
