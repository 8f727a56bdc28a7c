package mobi.prironix.common.map.listeners;

import android.support.annotation.NonNull;

import mobi.prironix.common.map.objects.Circle;

/**
 * Callback for taps on a Circle placed on the map.
 */
public interface CircleClickListener {
    /**
     * Called when a circle on the map is clicked.
     * @param circle the circle which was clicked.
     */
    boolean onCircleClick(@NonNull Circle circle);
}
