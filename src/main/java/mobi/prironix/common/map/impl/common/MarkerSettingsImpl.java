/*
 * Plain holder implementing MarkerSettings, with final fields set once by the constructor and
 * returned unchanged by the getters.
 */
package mobi.prironix.common.map.impl.common;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import mobi.prironix.common.map.builders.MarkerSettings;
import mobi.prironix.common.model.location.LocationPoint;

public class MarkerSettingsImpl implements MarkerSettings {

    private final Bitmap markerIconBitmap;
    private final LocationPoint locationPoint;

    public MarkerSettingsImpl(@Nullable Bitmap markerIconBitmap, @NonNull LocationPoint locationPoint) {

        // Values are stored as given, with no null check or copy, so the getters hand back the
        // caller's own objects.
        this.markerIconBitmap = markerIconBitmap;
        this.locationPoint = locationPoint;
    }

    @Nullable
    @Override
    public Bitmap getMarkerIconBitmap() {
        return markerIconBitmap;
    }

    @NonNull
    @Override
    public LocationPoint getPosition() {
        return locationPoint;
    }

}
