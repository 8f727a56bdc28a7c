/*
 * Pairs a driver version number with its description text, both decoded from JSON and exposed
 * read-only.
 */
package mobi.prironix.driver.model.rest.response.items;

import com.google.gson.annotations.SerializedName;

/**
 * Описание для версии водителя
 */
public class DriverVersionDescriptionItemResponse {

    /**
     * This is a primitive, so it reads 0 when the key is absent.
     */
    @SerializedName("version")
    private int version;

    @SerializedName("description")
    private String description;

    public int getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

}
