/*
 * Wraps an osmdroid marker overlay as the app's Marker, tied to the OsmMap that created it.
 * Positions are read from the overlay itself, so they follow drags, and release removes the
 * wrapper from the map's marker list before detaching the overlay and redrawing.
 */
package mobi.prironix.common.map.impl.osm;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;

import mobi.prironix.common.map.builders.MarkerSettings;
import mobi.prironix.common.map.impl.AbstractMarker;
import mobi.prironix.common.map.objects.Marker;
import mobi.prironix.common.model.location.LocationPoint;
import mobi.prironix.common.utils.DataUtils;

import org.osmdroid.views.MapView;

final class OsmMarker extends AbstractMarker<OsmMap> implements Marker {

    private final org.osmdroid.views.overlay.Marker marker;
    private final MapView mapView;

    OsmMarker(@NonNull OsmMap map,
                     @NonNull MarkerSettings markerSettings,
                     @NonNull org.osmdroid.views.overlay.Marker marker,
                     @NonNull MapView mapView) {
        super(markerSettings, map);
        this.marker = DataUtils.require(marker);
        this.mapView = DataUtils.require(mapView);
    }

    @Override
    public void setIconBitmap(@NonNull Bitmap bitmap) {
        // The icon is replaced in place; the view's Resources let the drawable scale to the screen
        // density.
        marker.setIcon(new BitmapDrawable(mapView.getResources(), bitmap));
    }

    @Override
    public void release() {
        // Removed from the list first so findMarker no longer matches it; invalidate then forces a
        // redraw so the icon disappears at once.
        map.removeMarker(this);
        marker.remove(mapView);
        mapView.invalidate();
    }

    @NonNull
    @Override
    public LocationPoint getPosition() {
        return new LocationPoint(marker.getPosition());
    }

    @NonNull
    public org.osmdroid.views.overlay.Marker getMarker() {
        return marker;
    }
}
