/*
 * Handle for a polygon overlay already added to the map, carrying the builder's tag through its
 * base class; releasing it removes the polygon from the view's overlay list.
 */
package mobi.prironix.common.map.impl.osm;

import mobi.prironix.common.map.impl.common.AbstractMapObject;
import mobi.prironix.common.map.objects.MapObject;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Polygon;

final class OsmPolygon extends AbstractMapObject implements MapObject {

    private final Polygon polygon;
    private final MapView mapView;

    OsmPolygon(final MapView mapView, final Polygon polygon, final Object tag) {
        super(tag);
        this.mapView = mapView;
        this.polygon = polygon;
    }

    @Override
    public void release() {
        mapView.getOverlays().remove(polygon);
    }
}
