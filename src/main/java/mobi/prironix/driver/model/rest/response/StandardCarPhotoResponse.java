/*
 * Holds a JSON array of link strings under "links" and returns an empty list instead of null.
 */
package mobi.prironix.driver.model.rest.response;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class StandardCarPhotoResponse {

    @SerializedName("links")
    private List<String> links;

    public List<String> getLinks() {
        // The empty-list fallback is immutable. A received list is returned unchanged.
        return links == null ? Collections.emptyList() : links;
    }

}
