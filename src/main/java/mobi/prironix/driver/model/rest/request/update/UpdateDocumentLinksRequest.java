/*
 * Sends a list of link strings under the JSON key "links". The list is kept by reference exactly
 * as passed.
 */
package mobi.prironix.driver.model.rest.request.update;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UpdateDocumentLinksRequest {
    @SerializedName(value = "links")
    private final List<String> links;

    public UpdateDocumentLinksRequest(List<String> links) {
        this.links = links;
    }
}
