/*
 * Accumulates a bounding box across each batch of points an OSM builder subclass feeds in, and
 * exposes it as a BoundsBox; subclasses clear it when their geometry is replaced.
 */
package mobi.prironix.common.map.impl.osm;

import android.support.annotation.NonNull;

import java.util.List;

import mobi.prironix.common.map.impl.common.AbstractBuilder;
import mobi.prironix.common.map.impl.common.BoundsBox;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;

abstract class AbstractBoundingBoxBuilder<T extends AbstractBuilder> extends AbstractBuilder<T> {

    /**
     * Null until the first batch arrives, and again after resetBox.
     */
    private BoundingBox box;

    final void computeBoundsBox(final List<GeoPoint> points) {
        if (box == null) {
            box = BoundingBox.fromGeoPoints(points);
        } else {
            // Later batches are merged with concat, so the box grows to cover every batch since
            // the last reset.
            box = box.concat(BoundingBox.fromGeoPoints(points));
        }
    }

    final void resetBox() {
        box = null;
    }

    @NonNull
    public final BoundsBox getBoundsBox() {
        return new BoundsBox(box);
    }
}
