/*
 * Coarse zoom levels used by Map zoom, animate and isCurrentZoomHouse.
 */
package mobi.prironix.common.map;

@SuppressWarnings("unused")
public enum MapZoom {

    world,
    city,
    house

}
