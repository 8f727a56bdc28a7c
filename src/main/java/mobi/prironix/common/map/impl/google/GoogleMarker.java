/*
 * Wraps one library marker for the program's Marker interface. The wrapper is linked to the
 * GoogleMap that created it. The held library marker can be replaced when GoogleMap.findMarker
 * matches a callback's instance. Releasing the marker removes it from the map's tracked list and
 * then from the map itself.
 */
package mobi.prironix.common.map.impl.google;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import mobi.prironix.common.map.builders.MarkerSettings;
import mobi.prironix.common.map.impl.AbstractMarker;
import mobi.prironix.common.map.objects.Marker;
import mobi.prironix.common.model.location.LocationPoint;
import mobi.prironix.common.utils.DataUtils;

final class GoogleMarker extends AbstractMarker<GoogleMap> implements Marker {
    /**
     * Not final, because findMarker swaps in the instance that each library callback delivers.
     */
    private com.google.android.gms.maps.model.Marker marker;

    GoogleMarker(@NonNull GoogleMap googleMap, @NonNull MarkerSettings markerSettings,
                 @NonNull com.google.android.gms.maps.model.Marker marker) {
        super(markerSettings, googleMap);
        this.marker = DataUtils.require(marker);
    }

    @Override
    public void setIconBitmap(@NonNull Bitmap bitmap) {
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
        marker.setIcon(descriptor);
    }

    /**
     * Removes the wrapper from the tracked list first, so findMarker cannot match it once the
     * library marker is gone.
     */
    @Override
    public void release() {
        map.removeMarker(this);
        marker.remove();
    }

    @NonNull
    @Override
    public LocationPoint getPosition() {
        // Reads the library marker's current position, which reflects any drag.
        return new LocationPoint(marker.getPosition());
    }

    @NonNull
    com.google.android.gms.maps.model.Marker getMarker() {
        return marker;
    }

    void setMarker(com.google.android.gms.maps.model.Marker marker) {
        this.marker = marker;
    }
}
