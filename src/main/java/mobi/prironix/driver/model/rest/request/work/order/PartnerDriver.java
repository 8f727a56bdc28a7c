/*
 * Describes a partner driver for JSON. It holds a name, phone and viber string lists, and a car
 * reduced to PartnerCar.
 */
package mobi.prironix.driver.model.rest.request.work.order;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import mobi.prironix.driver.model.rest.request.signup.Car;

public class PartnerDriver {
    @SerializedName("name")
    private final String name;
    @SerializedName("phones")
    private final List<String> phones;
    @SerializedName("vibers")
    private final List<String> vibers;
    @SerializedName("car")
    private final PartnerCar car;

    public PartnerDriver(String name, List<String> phones, List<String> vibers, Car car) {
        this.name = name;
        this.phones = phones;
        this.vibers = vibers;
        // The Car is turned into a PartnerCar at once, so it must not be null. The name and both
        // lists are kept by reference.
        this.car = new PartnerCar(car);
    }
}
