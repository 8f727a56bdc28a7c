/*
 * Adapts an osmdroid MapView to the app's Map interface: camera changes go through the view's
 * controller, and markers, polygons, polylines and circles are added as overlays wrapped in handle
 * objects. Marker click and drag events each go through one shared listener, which finds the
 * wrapping marker by identity in the inherited markers list and forwards to whatever app listener
 * is set at event time. Circles are kept in a list so that a circle click listener set later can
 * reach circles already on the map.
 */
package mobi.prironix.common.map.impl.osm;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import mobi.prironix.common.map.Map;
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
import mobi.prironix.common.model.location.LocationPoint;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMapController;
import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;

final class OsmMap
        extends AbstractMap
        implements Map {

    private final MapView mapView;
    /**
     * Created once and shared by every marker; it reads markerClickListener at tap time, so a
     * listener set after markers exist still applies.
     */
    private final Marker.OnMarkerClickListener clickListener = createClickListener();
    private final Marker.OnMarkerDragListener dragListener = createDragListener();
    private MapEventsOverlay mapEventsOverlay;
    private MarkerClickListener markerClickListener;
    private MarkerDragListener markerDragListener;
    private CircleClickListener circleClickListener;

    /**
     * Filled by addCircle and walked by setCircleClickListener.
     */
    private List<OsmCircle> circles = new ArrayList<>(0);

    OsmMap(@NonNull final mobi.prironix.common.map.MapView view,
            @NonNull final MapView mapView,
            boolean draggable) {
        super(view, draggable);
        this.mapView = mapView;
        this.mapView.setClickable(true);
        // Tiles are scaled to screen density, so they keep their apparent size on high-DPI
        // displays.
        this.mapView.setTilesScaledToDpi(true);
    }

    @NonNull
    @Override
    public LocationPoint getCameraPosition() {
        final IGeoPoint geoPoint = mapView.getMapCenter();
        // LocationPoint is given longitude first, then latitude.
        return new LocationPoint(geoPoint.getLongitude(), geoPoint.getLatitude());
    }

    @NonNull
    @Override
    public BoundsBox getVisibleBoundsBox() {
        final BoundingBox boundingBox = mapView.getProjection().getBoundingBox();
        return new BoundsBox(boundingBox);
    }

    @Override
    public void zoom(@NonNull final MapZoom zoom, @Nullable final LocationPoint center) {
        final IMapController controller = mapView.getController();
        // The zoom level is applied even when center is null, in which case the current center is
        // kept.
        controller.setZoom(convertZoom(zoom));
        if (center != null) {
            controller.setCenter(center.toGeoPoint());
        }
    }

    @Override
    public void animate(@NonNull final MapZoom zoom, @NonNull final LocationPoint center) {
        final IMapController controller = mapView.getController();
        // A null speed leaves the animation duration to osmdroid's default.
        controller.animateTo(center.toGeoPoint(), (double) convertZoom(zoom), null);
    }

    @Override
    public void move(@NonNull final BoundsBox boundsBox, final int padding) {
        // Jumps without animation; padding is the border in pixels kept between the box and the
        // view edges.
        mapView.zoomToBoundingBox(boundsBox.toBoundingBox(), false, padding);
    }

    @Override
    public void animateToMarkersBoundary(@NonNull final MapZoom maxZoom, int padding) {
        // No markers falls back to world zoom. A single marker cannot span a box with area, so the
        // camera centers on it at maxZoom, the only case that uses maxZoom. Two or more markers
        // are framed by their bounding box with animation, for example two distant markers give a
        // box spanning both and the view zooms until both fit inside the padding.
        if (markers.isEmpty()) {
            zoom(MapZoom.world);
        } else if (markers.size() == 1) {
            animate(maxZoom, markers.get(0).getPosition());
        } else {
            final List<GeoPoint> geoPoints = new ArrayList<>(markers.size());
            for (final mobi.prironix.common.map.objects.Marker mapObject : markers) {
                geoPoints.add(mapObject.getPosition().toGeoPoint());
            }
            final BoundingBox box = BoundingBox.fromGeoPoints(geoPoints);
            mapView.zoomToBoundingBox(box, true, padding);
        }
    }

    @NonNull
    @Override
    protected mobi.prironix.common.map.objects.Marker createMarker(@NonNull final MarkerSettings markerSettings) {
        // The overlay is positioned, given its icon and listeners, and added to the overlays
        // before being wrapped; a null bitmap leaves osmdroid's default icon.
        final Marker osmMarker = new Marker(mapView);
        osmMarker.setPosition(markerSettings.getPosition().toGeoPoint());

        final Bitmap bitmap = markerSettings.getMarkerIconBitmap();
        if (bitmap != null) {
            osmMarker.setIcon(new BitmapDrawable(mapView.getResources(), bitmap));
        }
        osmMarker.setOnMarkerClickListener(clickListener);
        osmMarker.setDraggable(draggable);
        // The drag listener is attached only when the map was created draggable, matching
        // setDraggable.
        if (draggable) {
            osmMarker.setOnMarkerDragListener(dragListener);
        }
        // Horizontal center and bottom edge as anchor, so the bottom of the icon sits on the
        // position.
        osmMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
        mapView.getOverlays().add(osmMarker);

        return new OsmMarker(this, markerSettings, osmMarker, mapView);
    }

    @Override
    public MapObject addPolygon(@NonNull final PolygonBuilder polygonBuilder) throws ClassCastException {
        // The cast only succeeds for builders whose toPolygon returns an osmdroid Polygon, such as
        // those from OsmMapObjectBuilderFactory; any other object throws ClassCastException, as
        // declared.
        final Polygon polygon = (Polygon) polygonBuilder.toPolygon();
        mapView.getOverlays().add(polygon);
        return new OsmPolygon(mapView, polygon, polygonBuilder.getTag());
    }

    @Override
    public MapObject addPolyline(@NonNull final PolylineBuilder polylineBuilder) throws ClassCastException {
        final Polyline polylineObject = (Polyline) polylineBuilder.toPolyline();
        mapView.getOverlays().add(polylineObject);
        return new OsmPolyline(mapView, polylineObject, polylineBuilder.getTag());
    }

    @Override
    public Circle addCircle(@NonNull final CircleBuilder circleBuilder) throws ClassCastException {
        // toCircle builds the geometry on demand, so the overlay reflects the builder's current
        // center and radius.
        final Polygon polygon = (Polygon) circleBuilder.toCircle();
        mapView.getOverlays().add(polygon);
        final OsmCircle circle = new OsmCircle(mapView, polygon, circleBuilder.getTag());
        circles.add(circle);
        // A circle added while a listener is set gets it at once; later changes go through
        // setCircleClickListener.
        if (circleClickListener != null) {
            polygon.setOnClickListener((polygon1, mapView, eventPos) -> {
                return circleClickListener.onCircleClick(circle);
            });
        }
        return circle;
    }

    @Override
    public boolean isCurrentZoomHouse() {
        // osmdroid reports zoom as a double; it is narrowed to float for the float overload.
        return isCurrentZoomHouse((float) mapView.getZoomLevelDouble());
    }

    @Override
    public void setMapClickListener(@Nullable final MapClickListener mapClickListener) {
        // Only one events overlay is kept: the previous one is removed first, so passing null
        // leaves map taps unhandled.
        if (mapEventsOverlay != null) {
            mapView.getOverlays().remove(mapEventsOverlay);
        }
        if (mapClickListener != null) {
            final MapEventsReceiver eventsReceiver = new MapEventsReceiver() {
                @Override
                public boolean singleTapConfirmedHelper(final GeoPoint p) {
                    mapClickListener.onMapClick(new LocationPoint(p));
                    // True consumes the tap; long presses return false and stay unconsumed.
                    return true;
                }

                @Override
                public boolean longPressHelper(final GeoPoint p) {
                    return false;
                }
            };
            mapEventsOverlay = new MapEventsOverlay(eventsReceiver);
            mapView.getOverlays().add(mapEventsOverlay);
        }
    }

    @Override
    public void setCameraMoveListener(@Nullable CameraMoveListener cameraMoveListener) {
        // camera move events are not supported by this implementation
    }

    @Override
    public void setCircleClickListener(@Nullable final CircleClickListener circleClickListener) {
        this.circleClickListener = circleClickListener;
        // Every known circle is rewired, getting a fresh lambda bound to that circle, or having
        // its handler cleared when the listener is null.
        for (final OsmCircle circle : circles) {
            if (circleClickListener != null) {
                circle.polygon.setOnClickListener((polygon1, mapView, eventPos) -> {
                    return circleClickListener.onCircleClick(circle);
                });
            } else {
                circle.polygon.setOnClickListener(null);
            }
        }
    }

    @Override
    public void setMarkerClickListener(@Nullable final MarkerClickListener markerClickListener) {
        this.markerClickListener = markerClickListener;
    }

    @Override
    public void setMarkerDragListener(@Nullable final MarkerDragListener markerDragListener) {
        this.markerDragListener = markerDragListener;
    }

    @NonNull
    private mobi.prironix.common.map.objects.Marker findMarker(final Marker osmMarker) {
        for (final mobi.prironix.common.map.objects.Marker marker : markers) {
            final OsmMarker osmMarkerObject = (OsmMarker) marker;
            // Matched by reference to the osmdroid overlay; the cast requires every entry in
            // markers to be an OsmMarker, which createMarker produces. An overlay with no wrapper
            // in the list, such as one whose wrapper was released, throws IllegalArgumentException
            // inside the event callback.
            if (osmMarkerObject.getMarker() == osmMarker) {
                return osmMarkerObject;
            }
        }
        throw new IllegalArgumentException("Marker not found: " + osmMarker);
    }

    final boolean removeMarker(@NonNull final mobi.prironix.common.map.objects.Marker mapObject) {
        // Called by OsmMarker.release to drop the wrapper from the inherited list; returns whether
        // it was present.
        return markers.remove(mapObject);
    }

    @NonNull
    private Marker.OnMarkerClickListener createClickListener() {
        return (marker, mapView) -> {
            // Copied into a local so the null check and the call use the same listener; without
            // one, false leaves the tap unconsumed.
            final MarkerClickListener listener = this.markerClickListener;
            if (listener != null) {
                return listener.onMarkerClick(findMarker(marker));
            }
            return false;
        };
    }

    @NonNull
    private Marker.OnMarkerDragListener createDragListener() {
        return new Marker.OnMarkerDragListener() {
            @Override
            public void onMarkerDrag(final Marker marker) {
                // Each drag callback checks the field at event time, so drag listeners can be
                // swapped or cleared after markers exist.
                if (markerDragListener != null) {
                    markerDragListener.onMarkerDrag(findMarker(marker));
                }
            }

            @Override
            public void onMarkerDragEnd(final Marker marker) {
                if (markerDragListener != null) {
                    markerDragListener.onMarkerDragEnd(findMarker(marker));
                }
            }

            @Override
            public void onMarkerDragStart(final Marker marker) {
                if (markerDragListener != null) {
                    markerDragListener.onMarkerDragStart(findMarker(marker));
                }
            }
        };
    }
}
