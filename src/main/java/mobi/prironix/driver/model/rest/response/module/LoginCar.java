/*
 * Holds the car section of a login response, filled by Gson from the JSON keys named in each
 * @SerializedName and exposed through getters only. The class has no setters or constructor logic,
 * so every value comes from deserialization, and any key missing from the JSON leaves its field
 * null.
 */
package mobi.prironix.driver.model.rest.response.module;

import com.google.gson.annotations.SerializedName;

import mobi.prironix.common.model.logic.CarClass;
import mobi.prironix.common.model.logic.CarColor;
import mobi.prironix.common.model.logic.Category;

public class LoginCar {

    @SerializedName("category")
    private Category category;

    /**
     * The JSON key "class" is a Java keyword and cannot be a field name, so it is mapped onto
     * carClass through the annotation.
     */
    @SerializedName("class")
    private CarClass carClass;

    @SerializedName("color")
    private CarColor color;

    @SerializedName("carCode")
    private String carCode;

    @SerializedName("carName")
    private String carName;

    @SerializedName("number")
    private String number;

    @SerializedName("photo")
    private String photo;

    public Category getCategory() {
        return category;
    }

    public CarClass getCarClass() {
        return carClass;
    }

    public CarColor getColor() {
        return color;
    }

    public String getCarCode() {
        return carCode;
    }

    public String getCarName() {
        return carName;
    }

    public String getNumber() {
        return number;
    }

    public String getPhoto() {
        return photo;
    }

    /**
     * Only checks for null, so an empty photo string still counts as having a photo.
     */
    public boolean hasPhoto() {
        return photo != null;
    }
}
