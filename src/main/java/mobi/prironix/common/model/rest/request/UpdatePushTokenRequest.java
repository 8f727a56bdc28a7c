/*
 * Request body holding one push token, which Gson serializes under the JSON key pushToken.
 */
package mobi.prironix.common.model.rest.request;

import com.google.gson.annotations.SerializedName;

public class UpdatePushTokenRequest {

    @SerializedName("pushToken")
    private final String pushToken;

    public UpdatePushTokenRequest(String pushToken) {
        this.pushToken = pushToken;
    }
}
