package mobi.prironix.common.map.listeners;

import android.support.annotation.NonNull;

import mobi.prironix.common.map.objects.Marker;

/**
 * Listener for marker taps; the boolean return decides whether default selection and info window
 * follow.
 */
public interface MarkerClickListener {
    /**
     * Called when a marker is clicked or tapped.
     *
     * @return True if the listener has consumed the event (i.e., the default behavior should not
     * occur); false otherwise (i.e., the default behavior of marker selection and info window
     * showing will occur).
     */
    boolean onMarkerClick(@NonNull Marker marker);
}
