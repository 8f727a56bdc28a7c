/*
 * Fluent builder contract for a map polygon. Outline points and holes are supplied as Gson
 * JsonArray coordinates, styling comes from stroke color, stroke width and fill color, and each
 * setter returns the builder for chaining. getBoundsBox reports the extent, and toPolygon yields
 * the built object as whatever type the caller names.
 */
package mobi.prironix.common.map.builders;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonArray;

import mobi.prironix.common.map.impl.common.BoundsBox;

public interface PolygonBuilder {

    @Nullable
    Object getTag();

    @NonNull
    PolygonBuilder tag(Object tag);

    @NonNull
    PolygonBuilder addPoints(@NonNull JsonArray coordinates);

    /**
     * Holes are passed separately from the outline points, in the same JsonArray form.
     */
    @NonNull
    PolygonBuilder addHoles(@NonNull JsonArray coordinates);

    @NonNull
    PolygonBuilder strokeColor(@ColorInt int strokeColor);

    @NonNull
    PolygonBuilder strokeWidth(float strokeWidth);

    @NonNull
    PolygonBuilder fillColor(@ColorInt int fillColor);

    @NonNull
    BoundsBox getBoundsBox();

    @NonNull
    <T> T toPolygon() throws ClassCastException;

}
