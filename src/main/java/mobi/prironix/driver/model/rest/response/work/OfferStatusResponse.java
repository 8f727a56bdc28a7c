/*
 * Gson-filled reply pairing an order id with its OfferStatus. Both fields stay null when the JSON
 * lacks them.
 */
package mobi.prironix.driver.model.rest.response.work;

import com.google.gson.annotations.SerializedName;

import mobi.prironix.common.model.logic.OfferStatus;

public class OfferStatusResponse {

    @SerializedName("idOrder")
    private String idOrder;

    @SerializedName("status")
    private OfferStatus status;

    public String getIdOrder() {
        return idOrder;
    }

    public OfferStatus getStatus() {
        return status;
    }
}
