/*
 * Wraps a circle already drawn on a Google map so that the rest of the program can hold it as a
 * map object and later remove it from the map.
 */
package mobi.prironix.common.map.impl.google;

import mobi.prironix.common.map.impl.common.AbstractMapObject;
import mobi.prironix.common.map.objects.Circle;

final class GoogleCircle extends AbstractMapObject implements Circle {
    private final com.google.android.gms.maps.model.Circle circle;

    GoogleCircle(com.google.android.gms.maps.model.Circle circle, Object tag) {
        super(tag);
        this.circle = circle;
        // The circle's tag points back to this wrapper, so that GoogleMap's circle click listener
        // can cast getTag() to Circle and pass the wrapper on.
        this.circle.setTag(this);
    }

    @Override
    public void release() {
        circle.remove();
    }
}
