/*
 * Gives out Google-specific builders for polygons, polylines and circles. Each call returns a new
 * builder with empty options. Only these builders are accepted by GoogleMap's add methods, which
 * cast them to the library's option types.
 */
package mobi.prironix.common.map.impl.google;

import android.support.annotation.NonNull;

import mobi.prironix.common.map.builders.CircleBuilder;
import mobi.prironix.common.map.builders.MapObjectBuilderFactory;
import mobi.prironix.common.map.builders.PolygonBuilder;
import mobi.prironix.common.map.builders.PolylineBuilder;

final class GoogleMapObjectBuilderFactory implements MapObjectBuilderFactory {
    @NonNull
    @Override
    public PolygonBuilder newPolygonBuilder() {
        return new GooglePolygonBuilder();
    }

    @NonNull
    @Override
    public PolylineBuilder newPolylineBuilder() {
        return new GooglePolylineBuilder();
    }

    @NonNull
    @Override
    public CircleBuilder newCircleBuilder() {
        return new GoogleCircleBuilder();
    }

}
