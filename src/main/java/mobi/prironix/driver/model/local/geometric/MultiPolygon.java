/*
 * Union of polygons parsed from a JSON array in which each element is one serialized polygon; a
 * point is inside when any polygon contains it.
 */
package mobi.prironix.driver.model.local.geometric;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MultiPolygon implements Area {

    private final List<Polygon> polygons;

    /**
     * The string must parse to a JSON array, otherwise getAsJsonArray throws.
     */
    public static MultiPolygon build(String geoJsonValue) {
        return build(new JsonParser().parse(geoJsonValue).getAsJsonArray());
    }

    public static MultiPolygon build(JsonArray json) {
        List<Polygon> list = new ArrayList<>();
        for (int i = 0; i < json.size(); i++) {
            JsonArray serializedPolygon = json.get(i).getAsJsonArray();
            Polygon polygon = Polygon.build(serializedPolygon);
            list.add(polygon);
        }

        return new MultiPolygon(list);
    }

    private MultiPolygon(List<Polygon> polygons) {
        // Wrapped as unmodifiable so the list cannot be changed through this object.
        this.polygons = Collections.unmodifiableList(polygons);
    }

    @Override
    public boolean contains(Point point) {
        // Boundary points count as inside by default.
        return contains(point, true);
    }

    @Override
    public boolean contains(Point point, boolean containBoundary) {
        for (int i = 0; i < polygons.size(); i++) {
            if (polygons.get(i).contains(point, containBoundary)) {
                return true;
            }
        }
        return false;
    }
}
