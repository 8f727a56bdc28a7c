/*
 * Read-only holder that Gson fills with lists of categories, classes and colors, each paired with
 * a default value.
 */
package mobi.prironix.driver.model.rest.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import mobi.prironix.common.model.logic.CarClass;
import mobi.prironix.common.model.logic.CarColor;
import mobi.prironix.common.model.logic.Category;

public class CarParamResponse {

    /**
     * None of the fields has an initial value. Any list or default missing from the JSON stays
     * null, and its getter then returns null.
     */
    @SerializedName("categories")
    private List<Category> categories;

    /**
     * Each default is parsed on its own, and nothing here links it to the matching list.
     */
    @SerializedName("defaultCategory")
    private Category defaultCategory;

    @SerializedName("classes")
    private List<CarClass> classes;

    @SerializedName("defaultClass")
    private CarClass defaultClass;

    @SerializedName("colors")
    private List<CarColor> colors;

    @SerializedName("defaultColor")
    private CarColor defaultColor;

    public List<Category> getCategories() {
        return categories;
    }

    public Category getDefaultCategory() {
        return defaultCategory;
    }

    public List<CarClass> getClasses() {
        return classes;
    }

    public CarClass getDefaultClass() {
        return defaultClass;
    }

    public List<CarColor> getColors() {
        return colors;
    }

    public CarColor getDefaultColor() {
        return defaultColor;
    }
}
