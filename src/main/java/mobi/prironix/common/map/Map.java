/*
 * Provider-neutral contract for an interactive map: camera control by zoom level, centre or
 * bounds, adding markers, circles, polygons and polylines from builder objects, and registering
 * click, drag and camera-move listeners, each of which accepts null. release frees the map, and
 * getMapView returns the MapView hosting it.
 */
package mobi.prironix.common.map;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import mobi.prironix.common.map.builders.CircleBuilder;
import mobi.prironix.common.map.builders.MarkerSettings;
import mobi.prironix.common.map.builders.PolygonBuilder;
import mobi.prironix.common.map.builders.PolylineBuilder;
import mobi.prironix.common.map.impl.common.BoundsBox;
import mobi.prironix.common.map.listeners.CameraMoveListener;
import mobi.prironix.common.map.listeners.CircleClickListener;
import mobi.prironix.common.map.listeners.MapClickListener;
import mobi.prironix.common.map.listeners.MarkerClickListener;
import mobi.prironix.common.map.listeners.MarkerDragListener;
import mobi.prironix.common.map.objects.Circle;
import mobi.prironix.common.map.objects.MapObject;
import mobi.prironix.common.map.objects.Marker;
import mobi.prironix.common.model.location.LocationPoint;

public interface Map {

    void release();

    @NonNull
    MapView getMapView();

    @NonNull
    LocationPoint getCameraPosition();

    void zoom(@NonNull MapZoom mapZoom);

    /**
     * A null center zooms around the current position rather than moving the camera.
     */
    void zoom(@NonNull MapZoom mapZoom, @Nullable LocationPoint center);

    /**
     * Fits the camera to the given bounds, keeping padding around the edges.
     */
    void move(@NonNull BoundsBox boundsBox, int padding);

    Marker addMarker(@NonNull MarkerSettings markerOptions);

    /**
     * ClassCastException is declared for builders whose type this map cannot use; the same applies
     * to polygon and polyline builders below.
     */
    Circle addCircle(@NonNull CircleBuilder circleBuilder) throws ClassCastException;

    MapObject addPolygon(@NonNull PolygonBuilder polygonBuilder) throws ClassCastException;

    MapObject addPolyline(@NonNull PolylineBuilder polylineBuilder) throws ClassCastException;

    @NonNull
    BoundsBox getVisibleBoundsBox();

    void animate(@NonNull MapZoom mapZoom, @NonNull LocationPoint center);

    void setMapClickListener(@Nullable MapClickListener mapClickListener);

    void setMarkerClickListener(@Nullable MarkerClickListener markerClickListener);

    void setMarkerDragListener(@Nullable MarkerDragListener markerDragListener);

    void setCircleClickListener(@Nullable CircleClickListener circleClickListener);

    void setCameraMoveListener(@Nullable CameraMoveListener cameraMoveListener);

    /**
     * Fits the camera around the markers currently on the map, with the given padding.
     */
    void animateToMarkersBoundary(@NonNull MapZoom zoom, int padding);

    boolean isCurrentZoomHouse();

}
