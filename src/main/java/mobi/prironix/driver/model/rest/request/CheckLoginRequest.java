/*
 * Immutable Gson body pairing a phone number with an agreement flag, written under the keys
 * "phone" and "agree".
 */
package mobi.prironix.driver.model.rest.request;

import com.google.gson.annotations.SerializedName;

public class CheckLoginRequest {
    @SerializedName("phone")
    private final String phone;
    @SerializedName("agree")
    private final boolean agree;

    public CheckLoginRequest(String phone, boolean agree) {
        this.phone = phone;
        this.agree = agree;
    }

    public String getPhone() {
        return phone;
    }
}
