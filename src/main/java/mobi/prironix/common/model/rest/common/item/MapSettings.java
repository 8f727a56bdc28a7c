/*
 * Holds the map provider read from the JSON key "provider".
 */
package mobi.prironix.common.model.rest.common.item;

import com.google.gson.annotations.SerializedName;

import mobi.prironix.common.map.MapProvider;

public class MapSettings {

    @SerializedName("provider")
    private MapProvider provider;

    public MapProvider getProvider() {
        // Falls back to MapProvider.google when the key was absent or null.
        return provider == null ? MapProvider.google : provider;
    }
}
