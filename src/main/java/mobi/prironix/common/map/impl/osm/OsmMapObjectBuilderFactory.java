/*
 * Hands out a new osmdroid-backed builder for polygons, polylines or circles on each call.
 * OsmMap's add methods cast the builders' output to osmdroid overlays, which these builders
 * produce.
 */
package mobi.prironix.common.map.impl.osm;

import android.support.annotation.NonNull;

import mobi.prironix.common.map.builders.CircleBuilder;
import mobi.prironix.common.map.builders.MapObjectBuilderFactory;
import mobi.prironix.common.map.builders.PolygonBuilder;
import mobi.prironix.common.map.builders.PolylineBuilder;

final class OsmMapObjectBuilderFactory implements MapObjectBuilderFactory {

    @NonNull
    @Override
    public PolygonBuilder newPolygonBuilder() {
        return new OsmPolygonBuilder();
    }

    @NonNull
    @Override
    public PolylineBuilder newPolylineBuilder() {
        return new OsmPolylineBuilder();
    }

    @NonNull
    @Override
    public CircleBuilder newCircleBuilder() {
        return new OsmCircleBuilder();
    }
}
