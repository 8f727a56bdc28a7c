/*
 * Describes a marker to place as a non-null position plus an optional icon bitmap, and is what
 * AbstractMap.addMarker accepts.
 */
package mobi.prironix.common.map.builders;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import mobi.prironix.common.model.location.LocationPoint;

public interface MarkerSettings {

    @NonNull
    LocationPoint getPosition();

    @Nullable
    Bitmap getMarkerIconBitmap();

}
