/*
 * Wraps the numeric id from a JSON response. The boxed Long stays null when the key is absent
 * instead of defaulting to zero.
 */
package mobi.prironix.driver.model.rest.response.payment;

import com.google.gson.annotations.SerializedName;

public class PaymentIdResponse {

    @SerializedName("id")
    private Long id;

    public Long getId() {
        return id;
    }

}
