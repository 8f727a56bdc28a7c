/*
 * Puts a CarFuel and a CarUsage into one JSON body under the keys "carFuel" and "carUsage".
 */
package mobi.prironix.driver.model.rest.request.update;

import com.google.gson.annotations.SerializedName;

import mobi.prironix.driver.model.rest.request.signup.CarFuel;
import mobi.prironix.driver.model.rest.request.signup.CarUsage;

public class UpdateCarUsageFuelRequest {

    @SerializedName(value = "carFuel")
    private final CarFuel carFuel;

    @SerializedName(value = "carUsage")
    private final CarUsage carUsage;

    /**
     * Both arguments are kept by reference and may be null. Nothing is copied.
     */
    public UpdateCarUsageFuelRequest(CarFuel carFuel, CarUsage carUsage) {
        this.carFuel = carFuel;
        this.carUsage = carUsage;
    }
}
