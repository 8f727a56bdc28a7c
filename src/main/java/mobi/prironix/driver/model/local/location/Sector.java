/*
 * Region test that accepts every point when the rect flag is set and otherwise delegates to the
 * wrapped area's containment check.
 */
package mobi.prironix.driver.model.local.location;

import mobi.prironix.driver.model.local.geometric.Area;
import mobi.prironix.driver.model.local.geometric.Point;

public class Sector {
    private final Area area;
    private final boolean rect;

    public Sector(Area area, boolean rect) {
        this.area = area;
        this.rect = rect;
    }

    public boolean contains(Point point) {
        return rect || area.contains(point, false);
    }
}
