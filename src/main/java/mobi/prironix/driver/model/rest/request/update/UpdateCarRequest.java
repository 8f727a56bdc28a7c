/*
 * Wraps one Car under the JSON key "car". The constructor stores the reference as given.
 */
package mobi.prironix.driver.model.rest.request.update;

import com.google.gson.annotations.SerializedName;

import mobi.prironix.driver.model.rest.request.signup.Car;

public class UpdateCarRequest {

    @SerializedName(value = "car")
    private final Car car;

    public UpdateCarRequest(Car car) {
        this.car = car;
    }
}
