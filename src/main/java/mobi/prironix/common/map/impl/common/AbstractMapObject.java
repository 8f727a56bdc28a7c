/*
 * Base for map objects carrying a replaceable tag of any type, and getTag casts it unchecked to
 * the type the caller expects.
 */
package mobi.prironix.common.map.impl.common;

public abstract class AbstractMapObject {

    private Object tag;

    public AbstractMapObject(Object tag) {
        this.tag = tag;
    }

    @SuppressWarnings("unchecked")
    public final <V> V getTag() {
        return (V)tag;
    }

    public final void setTag(Object tag) {
        this.tag = tag;
    }

}
