package mobi.prironix.common.model.rest.common;

import com.google.gson.annotations.SerializedName;

/**
 * Holds the JSON "message" field; hasMessage is true only when Gson found a non-null value.
 */
public class ErrorMessageResponse {

    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }

    public boolean hasMessage() {
        return message != null;
    }
}
