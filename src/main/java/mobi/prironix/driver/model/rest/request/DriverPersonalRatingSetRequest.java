/*
 * Immutable Gson body pairing a client id with a ClientRate; the boxed Long allows a null id, and
 * only the constructor sets values.
 */
package mobi.prironix.driver.model.rest.request;

import com.google.gson.annotations.SerializedName;

import mobi.prironix.driver.model.logic.ClientRate;

public class DriverPersonalRatingSetRequest {
    @SerializedName("idClient")
    private final Long idClient;

    @SerializedName("rate")
    private final ClientRate rate;

    public DriverPersonalRatingSetRequest(Long idClient, ClientRate rate) {
        this.idClient = idClient;
        this.rate = rate;
    }
}
