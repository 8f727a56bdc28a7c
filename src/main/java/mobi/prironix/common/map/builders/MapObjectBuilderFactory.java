/*
 * Factory contract that returns a non-null builder for a polygon, a polyline or a circle, with one
 * method for each shape kind.
 */
package mobi.prironix.common.map.builders;

import android.support.annotation.NonNull;

public interface MapObjectBuilderFactory {

    @NonNull
    PolygonBuilder newPolygonBuilder();

    @NonNull
    PolylineBuilder newPolylineBuilder();

    @NonNull
    CircleBuilder newCircleBuilder();

}
