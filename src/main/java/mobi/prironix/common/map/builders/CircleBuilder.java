/*
 * Fluent builder contract for a map circle. The tag, center, stroke color, fill color and radius
 * setters each return the builder for chaining, getBoundsBox reports its extent, and toCircle
 * returns the built object as a type the caller chooses.
 */
package mobi.prironix.common.map.builders;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import mobi.prironix.common.map.impl.common.BoundsBox;
import mobi.prironix.common.model.location.LocationPoint;

public interface CircleBuilder {

    @Nullable
    Object getTag();

    @NonNull
    CircleBuilder tag(Object tag);

    @NonNull
    CircleBuilder center(@NonNull LocationPoint center);

    @NonNull
    CircleBuilder strokeColor(@ColorInt int strokeColor);

    @NonNull
    CircleBuilder fillColor(@ColorInt int fillColor);

    @NonNull
    CircleBuilder radius(double radius);

    @NonNull
    BoundsBox getBoundsBox();

    /**
     * The caller picks T, and the declared ClassCastException covers a T that does not match what
     * the implementation builds.
     */
    @NonNull
    <T> T toCircle() throws ClassCastException;

}
