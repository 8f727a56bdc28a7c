/*
 * Extends the balance reply with a boxed driver id read from "idDriver".
 */
package mobi.prironix.driver.model.rest.response.work;

import com.google.gson.annotations.SerializedName;

public class PaymentRequiredResponse extends BalanceResponse {

    @SerializedName("idDriver")
    private Long idDriver;

    public Long getIdDriver() {
        return idDriver;
    }
}
