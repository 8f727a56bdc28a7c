/*
 * Wraps the single hash value from a JSON response.
 */
package mobi.prironix.driver.model.rest.response.payment;

import com.google.gson.annotations.SerializedName;

public class PaymentEncodeResponse {

    @SerializedName("hash")
    private String hash;

    public String getHash() {
        return hash;
    }

}
