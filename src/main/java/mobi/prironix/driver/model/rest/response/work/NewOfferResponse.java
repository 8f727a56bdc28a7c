/*
 * Gson-filled reply carrying a new offer's id and creation Instant. Fields stay null when their
 * keys are missing.
 */
package mobi.prironix.driver.model.rest.response.work;

import com.google.gson.annotations.SerializedName;

import org.joda.time.Instant;

public class NewOfferResponse {

    @SerializedName("idOffer")
    private String idOffer;

    @SerializedName("created")
    private Instant created;

    public String getIdOffer() {
        return idOffer;
    }

    public Instant getCreated() {
        return created;
    }
}
