/*
 * Immutable Gson body that wraps one feedback string under the key "message".
 */
package mobi.prironix.driver.model.rest.request;

import com.google.gson.annotations.SerializedName;

public class FeedbackRequest {

    @SerializedName("message")
    private final String message;

    /**
     * @param message user feedback
     */
    public FeedbackRequest(String message) {
        this.message = message;
    }
}
