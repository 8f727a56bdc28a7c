package mobi.prironix.common.utils;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import mobi.prironix.common.model.location.LocationPoint;

public final class MapUtils {

    /**
     * Mean earth radius in metres.
     */
    private static final double EARTH_RADIUS = 6371009;

    /**
     * Distance in kilometres, the unit the taximeter and the location resolver count in.
     */
    public static double calculateDistance(LocationPoint from, LocationPoint to) {
        float[] results = new float[1];
        Location.distanceBetween(from.getLat(), from.getLng(), to.getLat(), to.getLng(), results);
        return results[0] / 1000.0;
    }

    /**
     * The box that just holds a circle of radius metres around center, so the map can be moved to
     * show the whole circle.
     */
    public static LatLngBounds boundsWithCenterAndLatLngDistance(LatLng center, double radius) {
        double latOffset = Math.toDegrees(radius / EARTH_RADIUS);
        double lngOffset = Math.toDegrees(radius / (EARTH_RADIUS * Math.cos(Math.toRadians(center.latitude))));
        return new LatLngBounds(new LatLng(center.latitude - latOffset, center.longitude - lngOffset),
                new LatLng(center.latitude + latOffset, center.longitude + lngOffset));
    }

    private MapUtils() {
    }
}
