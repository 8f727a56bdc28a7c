/*
 * Holds a polygon already added to a Google map, with the builder's tag, so the program can remove
 * it later through release.
 */
package mobi.prironix.common.map.impl.google;

import com.google.android.gms.maps.model.Polygon;

import mobi.prironix.common.map.impl.common.AbstractMapObject;
import mobi.prironix.common.map.objects.MapObject;

final class GooglePolygon extends AbstractMapObject implements MapObject {
    private final Polygon polygon;

    GooglePolygon(Polygon polygon, Object tag) {
        super(tag);
        this.polygon = polygon;
    }

    @Override
    public void release() {
        polygon.remove();
    }
}
