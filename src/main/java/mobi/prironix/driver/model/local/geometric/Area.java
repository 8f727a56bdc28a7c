/*
 * Region test for a point, with optional inclusion of its boundary.
 */
package mobi.prironix.driver.model.local.geometric;

public interface Area {

    boolean contains(Point point);

    boolean contains(Point point, boolean containBoundary);
}
