/*
 * Handle for a polyline overlay already on the map, created by OsmMap.addPolyline with the
 * builder's tag; releasing it removes the polyline from the view's overlay list so it is no longer
 * drawn.
 */
package mobi.prironix.common.map.impl.osm;

import mobi.prironix.common.map.impl.common.AbstractMapObject;
import mobi.prironix.common.map.objects.MapObject;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Polyline;

final class OsmPolyline extends AbstractMapObject implements MapObject {

    private final Polyline polyline;
    private final MapView mapView;

    OsmPolyline(final MapView mapView, final Polyline polyline, final Object tag) {
        super(tag);
        this.mapView = mapView;
        this.polyline = polyline;
    }

    @Override
    public void release() {
        mapView.getOverlays().remove(polyline);
    }
}
