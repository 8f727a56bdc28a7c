/*
 * Immutable Gson body carrying a single phone number under the key "phone"; only the constructor
 * sets it.
 */
package mobi.prironix.driver.model.rest.request;

import com.google.gson.annotations.SerializedName;

public class SendRegistrationSmsRequest {
    @SerializedName("phone")
    private final String phone;

    /**
     * @param phone wrapped phone
     */
    public SendRegistrationSmsRequest(String phone) {
        this.phone = phone;
    }
}
