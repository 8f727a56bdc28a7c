/*
 * Holds one name string read from the JSON "name" field.
 */
package mobi.prironix.driver.model.rest.response;

import com.google.gson.annotations.SerializedName;

public class FuelStationResponse {

    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }
}
