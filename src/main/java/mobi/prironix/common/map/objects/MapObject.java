package mobi.prironix.common.map.objects;

/**
 * Implement this interface on each object your map need to create.
 */
public interface MapObject {
    <T> T getTag();
    /**
     * getTag returns the stored object cast, unchecked, to whatever type the caller assigns.
     */
    void setTag(Object obj);
    void release();
}
