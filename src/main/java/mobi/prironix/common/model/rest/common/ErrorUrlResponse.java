package mobi.prironix.common.model.rest.common;

import com.google.gson.annotations.SerializedName;

/**
 * Holds the JSON "url" field; hasUrl is true only when Gson found a non-null value.
 */
public class ErrorUrlResponse {

    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }

    public boolean hasUrl() {
        return url != null;
    }
}
