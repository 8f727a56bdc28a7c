package com.google.android.gms.maps;

import android.graphics.PointF;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Stand-in for play-services-maps' {@code com.google.android.gms.maps.Projection} (see
 * {@link MapView}). Turns points on the world into pixels on the map view and back, with the web
 * Mercator projection: at zoom z the world is 256dp times 2 to the z wide, and the camera's target
 * is the view's centre.
 */
public final class Projection {

    static final double TILE_SIZE_DP = 256;
    /**
     * Sine of the farthest latitude the projection shows (about 85 degrees).
     */
    private static final double MAX_SIN_LATITUDE = 0.9999;

    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final double worldSize;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.worldSize = TILE_SIZE_DP * density * Math.pow(2, camera.zoom);
    }

    /**
     * The box between the view's corners; the whole width of the world once the view is wider
     * than it.
     */
    public VisibleRegion getVisibleRegion() {
        LatLng southwest = fromScreen(0, height);
        LatLng northeast = fromScreen(width, 0);
        if (width >= worldSize) {
            southwest = new LatLng(southwest.latitude, -180);
            northeast = new LatLng(northeast.latitude, 180);
        }
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    LatLng fromScreen(float x, float y) {
        double mapX = mercatorX(camera.target.longitude) + (x - width / 2.0) / worldSize;
        double mapY = Math.max(0, Math.min(1, mercatorY(camera.target.latitude) + (y - height / 2.0) / worldSize));
        return new LatLng(latitude(mapY), longitude(mapX));
    }

    /**
     * The pixel of the point's copy of the world nearest the view's centre.
     */
    PointF toScreen(LatLng point) {
        double dx = mercatorX(point.longitude) - mercatorX(camera.target.longitude);
        dx -= Math.floor(dx + 0.5);
        double dy = mercatorY(point.latitude) - mercatorY(camera.target.latitude);
        return new PointF((float) (width / 2.0 + dx * worldSize), (float) (height / 2.0 + dy * worldSize));
    }

    /**
     * Longitude as a share of the world's width, from 0 at -180 to 1 at 180.
     */
    static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    /**
     * Latitude as a share of the world's height, from 0 at the top to 1 at the bottom.
     */
    static double mercatorY(double latitude) {
        double sin = Math.max(-MAX_SIN_LATITUDE, Math.min(MAX_SIN_LATITUDE, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double mercatorX) {
        return mercatorX * 360 - 180;
    }

    static double latitude(double mercatorY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY))));
    }
}
