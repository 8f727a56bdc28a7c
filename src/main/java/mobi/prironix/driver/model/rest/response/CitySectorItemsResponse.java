/*
 * Wraps the "items" array of SectorItem objects. getItems returns null when the JSON has no
 * "items" key.
 */
package mobi.prironix.driver.model.rest.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import mobi.prironix.driver.model.rest.response.items.SectorItem;

public class CitySectorItemsResponse {

    @SerializedName("items")
    private List<SectorItem> items;

    public List<SectorItem> getItems() {
        return items;
    }
}
