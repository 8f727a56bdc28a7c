/*
 * Holds the distance and fuel-consumption unit values read from the JSON keys "distance" and
 * "fuelConsumption". The getters return them as parsed, or null when a key is absent.
 */
package mobi.prironix.common.model.rest.common.item;

import com.google.gson.annotations.SerializedName;

import mobi.prironix.common.model.logic.DistanceUnit;
import mobi.prironix.common.model.logic.FuelConsumptionUnit;

public class Units {

    @SerializedName("distance")
    private DistanceUnit distance;

    @SerializedName("fuelConsumption")
    private FuelConsumptionUnit fuelConsumption;

    public DistanceUnit getDistance() {
        return distance;
    }

    public FuelConsumptionUnit getFuelConsumption() {
        return fuelConsumption;
    }

}
