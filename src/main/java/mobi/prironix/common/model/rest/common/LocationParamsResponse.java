/*
 * Gson-mapped response holding the currency, units and map settings read from the JSON keys
 * "currency", "units" and "map". Each field stays null when its key is absent.
 */
package mobi.prironix.common.model.rest.common;

import com.google.gson.annotations.SerializedName;

import mobi.prironix.common.model.rest.common.item.Currency;
import mobi.prironix.common.model.rest.common.item.MapSettings;
import mobi.prironix.common.model.rest.common.item.Units;

public class LocationParamsResponse {

    @SerializedName("currency")
    private Currency currency;

    @SerializedName("units")
    private Units units;

    @SerializedName("map")
    private MapSettings mapSettings;

    public Currency getCurrency() {
        return currency;
    }

    public Units getUnits() {
        return units;
    }

    /**
     * Check this before getMapSettings, which returns null when the "map" key was absent.
     */
    public boolean isMapSettingsPresent() {
        return mapSettings != null;
    }

    public MapSettings getMapSettings() {
        return mapSettings;
    }
}
