/*
 * Pairs a phone string with an error message from a JSON reply. Either may be null when absent.
 */
package mobi.prironix.driver.model.rest.response.items;

import com.google.gson.annotations.SerializedName;

public class PhoneErrorItem {

    @SerializedName("phone")
    private String phone;

    @SerializedName("message")
    private String message;

    public String getPhone() {
        return phone;
    }

    public String getMessage() {
        return message;
    }

}
