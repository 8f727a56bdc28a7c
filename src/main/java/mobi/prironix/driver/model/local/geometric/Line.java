/*
 * Segment between two points that precomputes the slope and intercept of y = a·x + b for
 * non-vertical segments; vertical ones set a flag and keep NaN values.
 */
package mobi.prironix.driver.model.local.geometric;

public class Line {

    private final Point start;
    private final Point end;
    private final boolean vertical;
    private final double slope;
    private final double intercept;

    public Line(Point start, Point end) {
        this.start = start;
        this.end = end;
        // Equal x values would divide by zero; for example (0,0)-(2,4) gives slope 2 and intercept
        // 0.
        if ((this.end.x - this.start.x) != 0) {
            slope = (this.end.y - this.start.y) / (this.end.x - this.start.x);
            intercept = this.start.y - slope * this.start.x;
            vertical = false;
        } else {
            slope = Double.NaN;
            intercept = Double.NaN;
            vertical = true;
        }
    }

    /**
     * Inclusive bounding-box test: for (0,0)-(2,4), the point (1,3) passes because it lies within
     * x 0..2 and y 0..4.
     */
    public boolean isInside(Point point) {
        double maxX = (start.x > end.x ? start : end).x;
        double minX = (start.x < end.x ? start : end).x;
        double maxY = (start.y > end.y ? start : end).y;
        double minY = (start.y < end.y ? start : end).y;
        return point.x >= minX && point.x <= maxX
                && point.y >= minY && point.y <= maxY;
    }

    public boolean isVertical() {
        return vertical;
    }

    /**
     * Slope; NaN when isVertical is true.
     */
    public double getA() {
        return slope;
    }

    public double getB() {
        return intercept;
    }

    public Point getStart() {
        return start;
    }

    public Point getEnd() {
        return end;
    }

    @Override
    public String toString() {
        return String.format("[%s,%s]", start, end);
    }
}
