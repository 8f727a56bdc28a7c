/*
 * Holds a polyline already added to a Google map, with the builder's tag, so the program can
 * remove it later through release.
 */
package mobi.prironix.common.map.impl.google;

import com.google.android.gms.maps.model.Polyline;

import mobi.prironix.common.map.impl.common.AbstractMapObject;
import mobi.prironix.common.map.objects.MapObject;

final class GooglePolyline extends AbstractMapObject implements MapObject {
    private final Polyline polyline;

    GooglePolyline(Polyline polyline, Object tag) {
        super(tag);
        this.polyline = polyline;
    }

    @Override
    public void release() {
        polyline.remove();
    }
}
