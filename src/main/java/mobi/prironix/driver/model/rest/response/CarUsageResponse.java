/*
 * Gson-filled response that lists fuel types and fuel stations, each with a default. The default
 * station is a plain string, not a FuelStationsTextItem.
 */
package mobi.prironix.driver.model.rest.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import mobi.prironix.driver.model.logic.FuelType;
import mobi.prironix.driver.model.rest.response.items.FuelStationsTextItem;

public class CarUsageResponse {

    @SerializedName("fuelTypes")
    private List<FuelType> fuelTypes;

    @SerializedName("defaultFuelType")
    private FuelType defaultFuelType;

    @SerializedName("fuelStations")
    private List<FuelStationsTextItem> fuelStations;

    @SerializedName("defaultFuelStation")
    private String defaultFuelStation;

    public List<FuelType> getFuelTypes() {
        return fuelTypes;
    }

    public FuelType getDefaultFuelType() {
        return defaultFuelType;
    }

    /**
     * Gives false both when the key is missing (null) and when the list is empty. getFuelTypes has
     * no such guard.
     */
    public boolean isFuelStationsPresent(){
        return fuelStations != null && !fuelStations.isEmpty();
    }

    public List<FuelStationsTextItem> getFuelStations() {
        return fuelStations;
    }

    public String getDefaultFuelStation() {
        return defaultFuelStation;
    }
}
