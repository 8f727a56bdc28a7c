/*
 * Handle for a circle already drawn as an osmdroid Polygon overlay; releasing it removes the
 * polygon from the map's overlays, and OsmMap reads the polygon field to attach or clear click
 * listeners.
 */
package mobi.prironix.common.map.impl.osm;

import mobi.prironix.common.map.impl.common.AbstractMapObject;
import mobi.prironix.common.map.objects.Circle;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Polygon;

final class OsmCircle extends AbstractMapObject implements Circle {

    final Polygon polygon;
    private final MapView mapView;

    OsmCircle(final MapView mapView, final Polygon polygon, final Object tag) {
        super(tag);
        this.mapView = mapView;
        this.polygon = polygon;
    }

    @Override
    public void release() {
        mapView.getOverlays().remove(polygon);
    }
}
