/*
 * Callback that receives the map position where a click landed.
 */
package mobi.prironix.common.map.listeners;

import android.support.annotation.NonNull;

import mobi.prironix.common.model.location.LocationPoint;

public interface MapClickListener {
    void onMapClick(@NonNull LocationPoint position);
}
