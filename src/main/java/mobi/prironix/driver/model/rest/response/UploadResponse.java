/*
 * Decodes a single "link" string from an upload reply. The link is null if the key is absent.
 */
package mobi.prironix.driver.model.rest.response;

import com.google.gson.annotations.SerializedName;

public class UploadResponse {

    @SerializedName("link")
    private String link;

    public String getLink() {
        return link;
    }

}
