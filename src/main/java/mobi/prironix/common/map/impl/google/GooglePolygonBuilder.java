/*
 * Fills one PolygonOptions with style, an outline and holes, read from JSON coordinate arrays. A
 * bounds builder grows with every outline and hole point. GoogleMap.addPolygon casts toPolygon()
 * back to PolygonOptions to draw it.
 */
package mobi.prironix.common.map.impl.google;

import android.support.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

import mobi.prironix.common.map.builders.PolygonBuilder;
import mobi.prironix.common.map.impl.common.AbstractBuilder;
import mobi.prironix.common.map.impl.common.BoundsBox;

final class GooglePolygonBuilder extends AbstractBuilder<GooglePolygonBuilder> implements PolygonBuilder {
    private final PolygonOptions polygonOptions = new PolygonOptions();
    /**
     * Hole points are included as well as outline points, so the box covers both.
     */
    private final LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

    @NonNull
    @Override
    public PolygonBuilder fillColor(int color) {
        polygonOptions.fillColor(color);
        return this;
    }

    @NonNull
    @Override
    public PolygonBuilder strokeColor(int color) {
        polygonOptions.strokeColor(color);
        return this;
    }

    @NonNull
    @Override
    public PolygonBuilder strokeWidth(float width) {
        polygonOptions.strokeWidth(width);
        return this;
    }

    @NonNull
    @Override
    public PolygonBuilder addPoints(@NonNull JsonArray jsonPoints) {
        for (int i = 0; i < jsonPoints.size(); i++) {
            // each point is a [longitude, latitude] pair
            JsonArray point = jsonPoints.get(i).getAsJsonArray();
            // The pair order is swapped for LatLng. For example, [30.5, 50.4] becomes latitude
            // 50.4 and longitude 30.5.
            LatLng latLng = new LatLng(point.get(1).getAsDouble(), point.get(0).getAsDouble());
            polygonOptions.add(latLng);
            boundsBuilder.include(latLng);
        }
        return this;
    }

    @NonNull
    @Override
    public PolygonBuilder addHoles(@NonNull JsonArray jsonHoles) {
        // Each call adds exactly one hole, made of all the given points, in the same [longitude,
        // latitude] order as the outline.
        List<LatLng> hole = new ArrayList<>(jsonHoles.size());
        for (int i = 0; i < jsonHoles.size(); i++) {
            JsonArray point = jsonHoles.get(i).getAsJsonArray();
            LatLng latLng = new LatLng(point.get(1).getAsDouble(), point.get(0).getAsDouble());
            hole.add(latLng);
            boundsBuilder.include(latLng);
        }
        polygonOptions.addHole(hole);
        return this;
    }

    @NonNull
    @Override
    public PolygonOptions toPolygon() {
        return polygonOptions;
    }

    @NonNull
    @Override
    public BoundsBox getBoundsBox() {
        // The library's bounds builder cannot build with no points included, so points or holes
        // must be added before this is called.
        return new BoundsBox(boundsBuilder.build());
    }
}
