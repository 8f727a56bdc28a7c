package mobi.prironix.driver.model.local.geometric;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One sector polygon as the server sends it: an array of rings, each ring an array of
 * [longitude, latitude] points; ring 0 is the outer border and the following ones are holes (the
 * same format DefaultCitySectorsMapBuilder draws). A point is inside when it lies inside the outer
 * ring and in no hole.
 */
public final class Polygon implements Area {

    /**
     * Tolerance for "the point lies on this edge"; coordinates are degrees, so this is well below
     * a millimetre.
     */
    private static final double EPSILON = 1e-12;

    private final List<Line> border;
    private final List<List<Line>> holes;

    public static Polygon build(JsonArray rings) {
        List<Line> border = null;
        List<List<Line>> holes = new ArrayList<>();
        for (int i = 0; i < rings.size(); i++) {
            List<Line> ring = buildRing(rings.get(i).getAsJsonArray());
            if (i == 0) {
                border = ring;
            } else {
                holes.add(ring);
            }
        }
        return new Polygon(border == null ? Collections.<Line>emptyList() : border, holes);
    }

    /**
     * Edges between consecutive points; the ring is closed even when its last point does not
     * repeat the first one.
     */
    private static List<Line> buildRing(JsonArray jsonPoints) {
        List<Point> points = new ArrayList<>(jsonPoints.size());
        for (int i = 0; i < jsonPoints.size(); i++) {
            points.add(new Point(jsonPoints.get(i).getAsJsonArray()));
        }
        List<Line> lines = new ArrayList<>(points.size());
        for (int i = 0; i < points.size(); i++) {
            Point start = points.get(i);
            Point end = points.get((i + 1) % points.size());
            if (start.x != end.x || start.y != end.y) {
                lines.add(new Line(start, end));
            }
        }
        return lines;
    }

    private Polygon(List<Line> border, List<List<Line>> holes) {
        this.border = Collections.unmodifiableList(border);
        this.holes = Collections.unmodifiableList(holes);
    }

    @Override
    public boolean contains(Point point) {
        return contains(point, true);
    }

    @Override
    public boolean contains(Point point, boolean containBoundary) {
        if (isOnRing(border, point)) {
            return containBoundary;
        }
        for (List<Line> hole : holes) {
            if (isOnRing(hole, point)) {
                return containBoundary;
            }
        }
        if (!isInsideRing(border, point)) {
            return false;
        }
        for (List<Line> hole : holes) {
            if (isInsideRing(hole, point)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isOnRing(List<Line> ring, Point point) {
        for (Line line : ring) {
            if (line.isInside(point)) {
                if (line.isVertical()) {
                    // The bounding box of a vertical segment is the segment itself.
                    return true;
                } else if (Math.abs(line.getA() * point.x + line.getB() - point.y) < EPSILON) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Ray casting: counts the edges that a ray from the point towards +x crosses; an odd count
     * means inside.
     */
    private static boolean isInsideRing(List<Line> ring, Point point) {
        boolean inside = false;
        for (Line line : ring) {
            Point start = line.getStart();
            Point end = line.getEnd();
            if ((start.y > point.y) != (end.y > point.y)) {
                // Not horizontal here, so the slope is finite and non-zero unless vertical.
                double crossX = line.isVertical() ? start.x : (point.y - line.getB()) / line.getA();
                if (point.x < crossX) {
                    inside = !inside;
                }
            }
        }
        return inside;
    }
}
