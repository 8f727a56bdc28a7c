/*
 * Gson-filled reply holding an optional balance. Check isBalancePresent before reading getBalance,
 * which may be null.
 */
package mobi.prironix.driver.model.rest.response.work;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class OrderResultResponse {

    @SerializedName("balance")
    private BigDecimal balance;

    public boolean isBalancePresent() {
        return balance != null;
    }

    public BigDecimal getBalance() {
        return balance;
    }
}
