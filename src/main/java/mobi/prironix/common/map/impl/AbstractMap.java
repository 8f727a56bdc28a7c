/*
 * Shared base for map implementations that holds the wrapped MapView, a draggable flag and the
 * list of markers added so far. addMarker hands creation to the subclass's createMarker, records
 * the marker, and gives it back to the settings object when that object is a MarkerOwnerView.
 * convertZoom maps the three MapZoom levels to numeric zoom values, and isCurrentZoomHouse tests a
 * zoom against the house level within a tolerance.
 */
package mobi.prironix.common.map.impl;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import mobi.prironix.common.map.Map;
import mobi.prironix.common.map.MapView;
import mobi.prironix.common.map.MapZoom;
import mobi.prironix.common.map.builders.MarkerOwnerView;
import mobi.prironix.common.map.builders.MarkerSettings;
import mobi.prironix.common.map.objects.Marker;

public abstract class AbstractMap implements Map {

    private static final float WORLD_ZOOM_FACTOR = 4f;
    private static final float CITY_ZOOM_FACTOR = 13f;
    private static final float HOUSE_ZOOM_FACTOR = 17f;
    /**
     * Tolerance used by isCurrentZoomHouse, so a zoom from about 16.9 to 17.1 inclusive counts as
     * the house level.
     */
    private static final float HOUSE_ZOOM_FACTOR_DELTA_ERROR = 0.1f;

    protected final MapView mapView;
    protected final boolean draggable;
    protected final List<Marker> markers = new ArrayList<>();

    protected AbstractMap(@NonNull MapView mapView, boolean draggable) {
        this.mapView = mapView;
        this.draggable = draggable;
    }

    @Override
    @NonNull
    public final MapView getMapView() {
        return mapView;
    }

    @CallSuper
    @Override
    public void release() {

        // Passing null to both setters clears the click and drag handlers, so subclasses that
        // override release must still call this through super.
        setMapClickListener(null);
        setMarkerDragListener(null);
    }

    @Override
    public final void zoom(@NonNull MapZoom mapZoom) {
        zoom(mapZoom, null);
    }

    @Override
    public final Marker addMarker(@NonNull MarkerSettings markerSettings) {

        final Marker mapMarker = createMarker(markerSettings);
        // Each created marker is appended to markers, and this class never removes entries from
        // it.
        markers.add(mapMarker);

        // Only settings that implement MarkerOwnerView get the marker back, and plain
        // MarkerSettings are left untouched.
        if (markerSettings instanceof MarkerOwnerView) {
            ((MarkerOwnerView)markerSettings).setMapMarker(mapMarker);
        }

        return mapMarker;
    }

    @NonNull
    protected abstract Marker createMarker(@NonNull MarkerSettings markerSettings);

    protected float convertZoom(MapZoom mapZoom) {
        if (mapZoom == MapZoom.world) {
            return WORLD_ZOOM_FACTOR;
        } else if (mapZoom == MapZoom.city) {
            return CITY_ZOOM_FACTOR;
        } else if (mapZoom == MapZoom.house) {
            return HOUSE_ZOOM_FACTOR;
        } else {
            // Any other value, including null, fails every comparison above and ends here.
            throw new IllegalArgumentException("Unsupported zoom: " + mapZoom);
        }
    }

    protected final boolean isCurrentZoomHouse(float zoom) {
        return zoom >= HOUSE_ZOOM_FACTOR - HOUSE_ZOOM_FACTOR_DELTA_ERROR &&
                zoom <= HOUSE_ZOOM_FACTOR + HOUSE_ZOOM_FACTOR_DELTA_ERROR;
    }

}
