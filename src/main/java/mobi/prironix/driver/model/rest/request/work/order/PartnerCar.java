/*
 * Flattens a signup Car into four JSON fields: number, carCode, carName and color.
 */
package mobi.prironix.driver.model.rest.request.work.order;

import com.google.gson.annotations.SerializedName;

import mobi.prironix.common.model.logic.CarColor;
import mobi.prironix.driver.model.rest.request.signup.Car;

public class PartnerCar {

    @SerializedName("number")
    private final String number;

    @SerializedName("carCode")
    private final String carCode;

    @SerializedName("carName")
    private final String carName;

    @SerializedName("color")
    private final CarColor color;

    /**
     * Copies the four values at construction, so reassigning the Car's fields later does not
     * change this object. A null car throws NullPointerException.
     */
    public PartnerCar(Car car) {
        this.number = car.getNumber();
        this.carCode = car.getCarCode();
        this.carName = car.getCarName();
        this.color = car.getColor();
    }
}
