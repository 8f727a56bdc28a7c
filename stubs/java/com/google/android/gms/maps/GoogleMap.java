/*
 * Keeps a map's camera and shapes and turns touches into map events, but covers only part of the
 * library's map: there is no map type, UI settings, my-location layer or info window here.
 */
package com.google.android.gms.maps;

import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for play-services-maps' {@code com.google.android.gms.maps.GoogleMap} (see
 * {@link MapView}). A map that draws nothing but keeps its camera, markers, circles, polygons and
 * polylines, and answers touches on its view as a map does: a drag pans the camera, a tap clicks
 * the marker or clickable circle under the finger or else the map at that point, and a long press
 * on a draggable marker drags it. Camera moves call the move-started and idle listeners.
 */
public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        /**
         * True consumes the click; false lets the map centre the camera on the marker.
         */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCircleClickListener {
        void onCircleClick(Circle circle);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnCameraMoveStartedListener {
        /**
         * The user moved the camera with a gesture.
         */
        int REASON_GESTURE = 1;
        /**
         * The map moved the camera in answer to the user, e.g. centring a tapped marker.
         */
        int REASON_API_ANIMATION = 2;
        /**
         * The app moved the camera.
         */
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;

    private final MapView view;
    private final float density;
    private final GestureDetector gestureDetector;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);

    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnCircleClickListener circleClickListener;
    private OnMarkerDragListener markerDragListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnMapLoadedCallback mapLoadedCallback;

    private final Runnable notifyCameraIdle = () -> {
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    };
    private boolean panning;
    private Marker draggedMarker;
    private float dragOffsetX;
    private float dragOffsetY;

    GoogleMap(MapView view) {
        this.view = view;
        this.density = view.getResources().getDisplayMetrics().density;
        this.gestureDetector = new GestureDetector(view.getContext(), new Gestures());
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), density);
    }

    public void moveCamera(CameraUpdate update) {
        moveCameraTo(update.apply(camera, view.getWidth(), view.getHeight(), density),
                OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    /**
     * Nothing is drawn, so there are no frames to animate: the camera goes straight to the end.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    private void moveCameraTo(CameraPosition position, int reason) {
        if (cameraMoveStartedListener != null) {
            cameraMoveStartedListener.onCameraMoveStarted(reason);
        }
        camera = new CameraPosition(position.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom)));
        if (!panning) {
            view.removeCallbacks(notifyCameraIdle);
            view.post(notifyCameraIdle);
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles);
        circles.add(circle);
        return circle;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options, polygons);
        polygons.add(polygon);
        return polygon;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCircleClickListener(OnCircleClickListener listener) {
        circleClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    /**
     * Called once, when the map has been laid out (there is nothing else to render); then forgotten.
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        notifyMapLoadedIfLaidOut();
    }

    void notifyMapLoadedIfLaidOut() {
        if (mapLoadedCallback == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        view.post(() -> {
            OnMapLoadedCallback callback = mapLoadedCallback;
            if (callback != null && view.getWidth() > 0 && view.getHeight() > 0) {
                mapLoadedCallback = null;
                callback.onMapLoaded();
            }
        });
    }

    boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (draggedMarker != null && action == MotionEvent.ACTION_MOVE) {
            LatLng position = getProjection().fromScreen(event.getX() + dragOffsetX, event.getY() + dragOffsetY);
            draggedMarker.setPosition(position);
            if (markerDragListener != null) {
                markerDragListener.onMarkerDrag(draggedMarker);
            }
            return true;
        }
        gestureDetector.onTouchEvent(event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (draggedMarker != null) {
                Marker marker = draggedMarker;
                draggedMarker = null;
                if (markerDragListener != null) {
                    markerDragListener.onMarkerDragEnd(marker);
                }
            }
            if (panning) {
                panning = false;
                view.post(notifyCameraIdle);
            }
        }
        return true;
    }

    /**
     * The topmost (last added) marker whose icon is under the point, or null.
     */
    private Marker findMarker(float x, float y) {
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            PointF anchor = projection.toScreen(marker.getPosition());
            if (marker.isHit(x - anchor.x, y - anchor.y, density)) {
                return marker;
            }
        }
        return null;
    }

    private final class Gestures extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /**
         * The camera follows the finger: the point under it stays under it.
         */
        @Override
        public boolean onScroll(MotionEvent down, MotionEvent move, float distanceX, float distanceY) {
            if (draggedMarker != null) {
                return false;
            }
            LatLng target = getProjection().fromScreen(view.getWidth() / 2f + distanceX, view.getHeight() / 2f + distanceY);
            if (panning) {
                camera = new CameraPosition(target, camera.zoom);
            } else {
                // The idle call waits for the finger to lift.
                panning = true;
                moveCameraTo(new CameraPosition(target, camera.zoom), OnCameraMoveStartedListener.REASON_GESTURE);
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Marker marker = findMarker(e.getX(), e.getY());
            if (marker != null) {
                // Unlike the library's map, whose default for an unconsumed marker click also
                // opens the marker's info window, this stub only centres the camera.
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    moveCameraTo(new CameraPosition(marker.getPosition(), camera.zoom),
                            OnCameraMoveStartedListener.REASON_API_ANIMATION);
                }
                return true;
            }
            // Taps never reach polygons or polylines: the library's map has click listeners for
            // both, which this stub lacks.
            LatLng point = getProjection().fromScreen(e.getX(), e.getY());
            if (circleClickListener != null) {
                for (int i = circles.size() - 1; i >= 0; i--) {
                    if (circles.get(i).isHit(point)) {
                        circleClickListener.onCircleClick(circles.get(i));
                        return true;
                    }
                }
            }
            if (mapClickListener != null) {
                mapClickListener.onMapClick(point);
            }
            return true;
        }

        /**
         * A long press on a draggable marker picks it up; it keeps its offset from the finger.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            Marker marker = findMarker(e.getX(), e.getY());
            if (marker == null || !marker.isDraggable()) {
                return;
            }
            PointF anchor = getProjection().toScreen(marker.getPosition());
            dragOffsetX = anchor.x - e.getX();
            dragOffsetY = anchor.y - e.getY();
            draggedMarker = marker;
            if (markerDragListener != null) {
                markerDragListener.onMarkerDragStart(marker);
            }
        }
    }
}
