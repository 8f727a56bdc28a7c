package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for play-services-maps' {@code com.google.android.gms.maps.CameraUpdateFactory} (see
 * {@link MapView}).
 */
public final class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height, float density) {
                return new CameraPosition(latLng, zoom);
            }
        };
    }

    /**
     * Centres the box and zooms as close as lets it fit inside the map, less the padding on each
     * side. Fitting needs the map's size, so applying it before the map is laid out throws
     * IllegalStateException.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height, float density) {
                if (width == 0 || height == 0) {
                    throw new IllegalStateException("Map size can't be 0: the map view is not laid out yet");
                }
                double west = Projection.mercatorX(bounds.southwest.longitude);
                double east = Projection.mercatorX(bounds.northeast.longitude);
                if (east < west) {
                    // The box crosses the 180th meridian.
                    east += 1;
                }
                double north = Projection.mercatorY(bounds.northeast.latitude);
                double south = Projection.mercatorY(bounds.southwest.latitude);
                double worldSize = Math.min(Math.max(1, width - 2 * padding) / (east - west),
                        Math.max(1, height - 2 * padding) / (south - north));
                float zoom = (float) (Math.log(worldSize / (Projection.TILE_SIZE_DP * density)) / Math.log(2));
                LatLng center = new LatLng(Projection.latitude((north + south) / 2), Projection.longitude((west + east) / 2));
                return new CameraPosition(center, zoom);
            }
        };
    }

    private CameraUpdateFactory() {
    }
}
