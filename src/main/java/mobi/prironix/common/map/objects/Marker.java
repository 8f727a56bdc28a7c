/*
 * Map marker object that exposes its position, its owning MarkerSettings view (typed by the
 * caller's choice of T) and a replaceable icon bitmap.
 */
package mobi.prironix.common.map.objects;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import mobi.prironix.common.map.builders.MarkerSettings;
import mobi.prironix.common.model.location.LocationPoint;

public interface Marker extends MapObject {
    @NonNull
    <T extends MarkerSettings> T getMarkerOwnerView();

    @NonNull
    LocationPoint getPosition();
    void setIconBitmap(@NonNull Bitmap bitmap);
}
