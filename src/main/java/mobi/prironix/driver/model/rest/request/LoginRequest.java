package mobi.prironix.driver.model.rest.request;

import com.google.gson.annotations.SerializedName;

/**
 * Body for the login call. All three values are fixed at construction and are sent under the JSON
 * keys shown.
 */
public class LoginRequest {
    @SerializedName("phone")
    private final String phone;

    @SerializedName("code")
    private final String code;

    @SerializedName("pushToken")
    private final String pushToken;

    /**
     * @param phone user phone number
     * @param code supplied confirmation code
     * @param pushToken device push token
     */
    public LoginRequest(String phone, String code, String pushToken) {
        this.phone = phone;
        this.code = code;
        this.pushToken = pushToken;
    }
}
