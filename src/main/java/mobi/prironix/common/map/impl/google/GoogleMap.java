/*
 * Adapts one Google map instance to the program's Map interface. Camera moves, marker, polygon,
 * polyline and circle creation, and listener registration all go to the library map held in the
 * single field. Builders made by GoogleMapObjectBuilderFactory are cast back to their library
 * option types when they are added. Markers are tracked in the inherited markers collection.
 * Library callbacks are turned back into the program's wrappers: markers through findMarker, and
 * circles through the tag that GoogleCircle sets. Camera updates built from bounds go through
 * safeMove, which falls back to a city-level zoom on the current target if the update throws.
 */
package mobi.prironix.common.map.impl.google;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

import mobi.prironix.common.map.Map;
import mobi.prironix.common.map.MapView;
import mobi.prironix.common.map.MapZoom;
import mobi.prironix.common.map.builders.CircleBuilder;
import mobi.prironix.common.map.builders.MarkerSettings;
import mobi.prironix.common.map.builders.PolygonBuilder;
import mobi.prironix.common.map.builders.PolylineBuilder;
import mobi.prironix.common.map.impl.AbstractMap;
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

final class GoogleMap extends AbstractMap implements Map {
    /**
     * Every operation in this class reads or changes this library map. It is fixed once the map
     * has loaded.
     */
    private final com.google.android.gms.maps.GoogleMap map;

    /**
     * Built by GoogleMapView only after the library reports that the map has loaded. draggable is
     * stored by the superclass and decides whether new markers can be dragged.
     */
    GoogleMap(@NonNull MapView mapView, @NonNull com.google.android.gms.maps.GoogleMap map, boolean draggable) {
        super(mapView, draggable);
        this.map = map;
    }

    @Override
    @NonNull
    public LocationPoint getCameraPosition() {
        return new LocationPoint(map.getCameraPosition().target);
    }

    @Override
    @NonNull
    public BoundsBox getVisibleBoundsBox() {
        // The visible region reflects the current projection, so the box changes each time the
        // camera moves.
        VisibleRegion visibleRegion = map.getProjection().getVisibleRegion();
        LatLngBounds latLngBounds = visibleRegion.latLngBounds;
        return new BoundsBox(latLngBounds);
    }

    @Override
    public void zoom(@NonNull MapZoom mapZoom, @Nullable LocationPoint center) {
        // With no center, the camera moves to latitude 0 and longitude 0 at the requested zoom.
        // The move happens without animation.
        LatLng latLng = center == null ? new LatLng(0, 0) : center.toLatLng();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, convertZoom(mapZoom)));
    }

    @Override
    public void move(@NonNull BoundsBox boundsBox, int padding) {
        // A bounds-based update depends on the map's current size, so it goes through safeMove
        // rather than straight to moveCamera.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(boundsBox.toLatLngBounds(), padding);
        safeMove(cameraUpdate, false);
    }

    @Override
    public void animate(@NonNull MapZoom level, @NonNull LocationPoint center) {
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(center.toLatLng(), convertZoom(level)));
    }

    /**
     * How the camera moves depends on the number of markers. With no markers, the map zooms to
     * world level. With one marker, it animates to that point at the given level. With two or
     * more, it animates to fit all of them with the given padding, and level is ignored. For
     * example, markers at (10, 20) and (12, 25) give bounds from (10, 20) to (12, 25).
     */
    @Override
    public void animateToMarkersBoundary(@NonNull MapZoom level, int padding) {
        List<LatLng> points = new ArrayList<>(markers.size());
        for (Marker marker : markers)
            points.add(marker.getPosition().toLatLng());
        CameraUpdate cameraUpdate = null;
        if (points.size() == 1) {
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(points.get(0), convertZoom(level));
        } else if (points.size() > 1) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int i = 0; i < points.size(); ++i)
                builder.include(points.get(i));
            LatLngBounds bounds = builder.build();
            cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        }
        // cameraUpdate is still null only when there are no markers.
        if (cameraUpdate != null) {
            safeMove(cameraUpdate, true);
        } else {
            zoom(MapZoom.world);
        }
    }

    /**
     * Tries the update, animated or not. The camera target is read before the attempt, so if the
     * update throws, the camera stays on that same point and zooms to city level instead. The
     * fallback uses the same animation mode as the original request.
     */
    private void safeMove(CameraUpdate cameraUpdate, boolean animate) {
        LatLng target = map.getCameraPosition().target;
        try {
            if (animate) {
                map.animateCamera(cameraUpdate);
            } else {
                map.moveCamera(cameraUpdate);
            }
        } catch (Throwable throwable) {
            if (animate) {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(target, convertZoom(MapZoom.city)));
            } else {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(target, convertZoom(MapZoom.city)));
            }
        }
    }

    @Override
    public boolean isCurrentZoomHouse() {
        // The library reports zoom as a float, and the inherited overload decides what counts as
        // house level.
        float zoom = map.getCameraPosition().zoom;
        return isCurrentZoomHouse(zoom);
    }

    @NonNull
    @Override
    protected Marker createMarker(@NonNull MarkerSettings markerSettings) {
        MarkerOptions markerOptions = new MarkerOptions()
                .position(markerSettings.getPosition().toLatLng())
                .draggable(draggable);
        Bitmap bitmap = markerSettings.getMarkerIconBitmap();
        if (bitmap != null) {
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        }
        com.google.android.gms.maps.model.Marker marker = map.addMarker(markerOptions);
        return new GoogleMarker(this, markerSettings, marker);
    }

    @Override
    public MapObject addPolygon(@NonNull PolygonBuilder polygonBuilder) throws ClassCastException {
        // The builder must have come from GoogleMapObjectBuilderFactory. A builder from another
        // map provider fails this cast with ClassCastException. The same rule holds for polylines
        // and circles.
        PolygonOptions polygonOptions = (PolygonOptions) polygonBuilder.toPolygon();
        Polygon polygon = map.addPolygon(polygonOptions);
        // Unlike circles, polygons do not set a back-reference tag, and no click listener exists
        // for them here.
        return new GooglePolygon(polygon, polygonBuilder.getTag());
    }

    @Override
    public MapObject addPolyline(@NonNull PolylineBuilder polylineBuilder) throws ClassCastException {
        PolylineOptions polylineOptions = (PolylineOptions) polylineBuilder.toPolyline();
        Polyline polyline = map.addPolyline(polylineOptions);
        return new GooglePolyline(polyline, polylineBuilder.getTag());
    }

    @Override
    public Circle addCircle(@NonNull CircleBuilder circleBuilder) throws ClassCastException {
        CircleOptions circleOptions = (CircleOptions) circleBuilder.toCircle();
        // In the library, circles only raise click events when they are clickable, so this line is
        // what lets setCircleClickListener receive anything.
        circleOptions.clickable(true);
        com.google.android.gms.maps.model.Circle circle = map.addCircle(circleOptions);
        return new GoogleCircle(circle, circleBuilder.getTag());
    }

    @Override
    public void setMapClickListener(@Nullable MapClickListener listener) {
        // Passing null clears the library listener, because the null local is handed straight to
        // the setter. All of the setters below follow the same pattern.
        com.google.android.gms.maps.GoogleMap.OnMapClickListener clickListener = null;
        if (listener != null) {
            clickListener = latLng -> listener.onMapClick(new LocationPoint(latLng));
        }
        map.setOnMapClickListener(clickListener);
    }

    @Override
    public void setMarkerClickListener(@Nullable MarkerClickListener listener) {
        com.google.android.gms.maps.GoogleMap.OnMarkerClickListener clickListener = null;
        if (listener != null) {
            clickListener = marker -> {
                // Converts the library marker back to the program's wrapper before the listener
                // sees it. The listener's return value goes straight back to the library.
                Marker clickedMarker = findMarker(marker);
                return listener.onMarkerClick(clickedMarker);
            };
        }
        map.setOnMarkerClickListener(clickListener);
    }

    @Override
    public void setCircleClickListener(@Nullable CircleClickListener listener) {
        com.google.android.gms.maps.GoogleMap.OnCircleClickListener clickListener = null;
        if (listener != null) {
            clickListener = circle -> {
                // Relies on the tag set in GoogleCircle's constructor. A circle added to the map
                // in any other way would produce a null or wrong-typed tag here.
                Circle googleCircle = (Circle) circle.getTag();
                listener.onCircleClick(googleCircle);
            };
        }
        map.setOnCircleClickListener(clickListener);
    }

    @Override
    public void setMarkerDragListener(@Nullable MarkerDragListener markerDragListener) {
        com.google.android.gms.maps.GoogleMap.OnMarkerDragListener dragListener = null;
        if (markerDragListener != null) {
            // All three drag phases convert the library marker through findMarker, so each wrapper
            // gets its stored reference refreshed on every drag event.
            dragListener = new com.google.android.gms.maps.GoogleMap.OnMarkerDragListener() {

                @Override
                public void onMarkerDragStart(com.google.android.gms.maps.model.Marker marker) {
                    Marker currentMarker = findMarker(marker);
                    markerDragListener.onMarkerDragStart(currentMarker);
                }

                @Override
                public void onMarkerDrag(com.google.android.gms.maps.model.Marker marker) {
                    Marker currentMarker = findMarker(marker);
                    markerDragListener.onMarkerDrag(currentMarker);
                }

                @Override
                public void onMarkerDragEnd(com.google.android.gms.maps.model.Marker marker) {
                    Marker currentMarker = findMarker(marker);
                    markerDragListener.onMarkerDragEnd(currentMarker);
                }
            };
        }
        map.setOnMarkerDragListener(dragListener);
    }

    @Override
    public void setCameraMoveListener(@Nullable CameraMoveListener listener) {
        com.google.android.gms.maps.GoogleMap.OnCameraMoveStartedListener cameraMoveStartedListener = null;
        com.google.android.gms.maps.GoogleMap.OnCameraIdleListener cameraIdleListener = null;
        if (listener != null) {
            // Both library listeners are set, or cleared, together, so the program's listener sees
            // the start and the idle end of each camera move.
            cameraMoveStartedListener = listener::onCameraMoveStarted;
            cameraIdleListener = listener::onCameraIdle;
        }
        map.setOnCameraMoveStartedListener(cameraMoveStartedListener);
        map.setOnCameraIdleListener(cameraIdleListener);
    }

    @NonNull
    private Marker findMarker(com.google.android.gms.maps.model.Marker marker) {
        for (Marker currentMarker : markers) {
            GoogleMarker googleMarker = ((GoogleMarker) currentMarker);
            if (googleMarker.getMarker().equals(marker)) {
                googleMarker.setMarker(marker);
                return googleMarker;
            }
        }
        throw new IllegalArgumentException("Marker not found: " + marker);
    }

    /**
     * Called by GoogleMarker.release so that the wrapper stops being tracked before its library
     * marker is removed.
     */
    final boolean removeMarker(Marker marker) {
        return markers.remove(marker);
    }
}
