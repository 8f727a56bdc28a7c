/*
 * Circle map object that adds nothing beyond MapObject's tag and release.
 */
package mobi.prironix.common.map.objects;

public interface Circle extends MapObject {
}
