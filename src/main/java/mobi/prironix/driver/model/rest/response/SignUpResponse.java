/*
 * Decodes the sign-up reply: the new driver id and a nested balance object, both read through
 * plain getters.
 */
package mobi.prironix.driver.model.rest.response;

import com.google.gson.annotations.SerializedName;

import mobi.prironix.driver.model.rest.response.work.BalanceResponse;

public class SignUpResponse {

    /**
     * This is a primitive, so an absent key leaves 0 rather than null.
     */
    @SerializedName("idDriver")
    private long idDriver;

    /**
     * Null when the JSON has no "balance" object.
     */
    @SerializedName("balance")
    private BalanceResponse balance;

    public long getIdDriver() {
        return idDriver;
    }

    public BalanceResponse getBalance() {
        return balance;
    }

}
