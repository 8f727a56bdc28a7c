package mobi.prironix.common.map.listeners;

import android.support.annotation.NonNull;

import mobi.prironix.common.map.Map;

/**
 * Interface for the map ready callback
 */
public interface MapLoadedListener {
    /**
     * Called when the map is ready to be used.
     * @param map A non-null instance of the loaded map.
     */
    void onMapLoaded(@NonNull Map map);

    /**
     * Called with the non-null cause when the map fails to load.
     */
    void onMapLoadFailed(@NonNull Exception e);
}
