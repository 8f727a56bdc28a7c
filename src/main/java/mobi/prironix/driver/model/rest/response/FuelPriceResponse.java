/*
 * Holds one fuel price as a BigDecimal, which Gson parses from the "price" field.
 */
package mobi.prironix.driver.model.rest.response;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class FuelPriceResponse {

    @SerializedName("price")
    private BigDecimal price;

    public BigDecimal getPrice() {
        return price;
    }
}
