/*
 * Holds one ClientRate read from the "rate" field. It is null when that key is missing.
 */
package mobi.prironix.driver.model.rest.response;

import com.google.gson.annotations.SerializedName;

import mobi.prironix.driver.model.logic.ClientRate;

public class DriverPersonalRatingResponse {

    @SerializedName("rate")
    private ClientRate rate;

    public ClientRate getRate() {
        return rate;
    }
}
