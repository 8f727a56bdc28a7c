/*
 * Fluent builder contract for a map polyline: points are supplied one LocationPoint at a time
 * through add, a single color styles the line, and toPolyline returns the result as the caller's
 * chosen type.
 */
package mobi.prironix.common.map.builders;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import mobi.prironix.common.map.impl.common.BoundsBox;
import mobi.prironix.common.model.location.LocationPoint;

public interface PolylineBuilder {

    @Nullable
    Object getTag();

    @NonNull
    PolylineBuilder tag(Object tag);

    @NonNull
    PolylineBuilder add(@NonNull LocationPoint point);

    @NonNull
    PolylineBuilder color(@ColorInt int color);

    @NonNull
    BoundsBox getBoundsBox();

    @NonNull
    <T> T toPolyline() throws ClassCastException;

}
