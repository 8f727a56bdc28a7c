package mobi.prironix.common.map.listeners;

import android.support.annotation.NonNull;

import mobi.prironix.common.map.objects.Marker;

/**
 * Drag callbacks for a marker: onMarkerDragStart, then repeated onMarkerDrag calls, then
 * onMarkerDragEnd.
 */
public interface MarkerDragListener {
    /**
     * Called repeatedly while a marker is being dragged. The position of the marker may be
     * arbitrary.
     */
    void onMarkerDrag(@NonNull Marker marker);

    /**
     * Called when a dragging operation on a marker ends. The new position of the marker is its
     * position when the operation ends.
     */
    void onMarkerDragEnd(@NonNull Marker marker);

    /**
     * Called when the user starts dragging a marker.
     */
    void onMarkerDragStart(@NonNull Marker marker);
}
