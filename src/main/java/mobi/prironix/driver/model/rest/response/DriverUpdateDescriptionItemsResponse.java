/*
 * Wraps the list of version description items parsed from "items". The list is returned as Gson
 * built it, with no copy and no null guard.
 */
package mobi.prironix.driver.model.rest.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import mobi.prironix.driver.model.rest.response.items.DriverVersionDescriptionItemResponse;

public class DriverUpdateDescriptionItemsResponse {

    @SerializedName("items")
    private List<DriverVersionDescriptionItemResponse> items;

    public List<DriverVersionDescriptionItemResponse> getItems() {
        return items;
    }
}
