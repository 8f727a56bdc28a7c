/*
 * Decodes one fuel price: the fuel type, the amount as a BigDecimal and a unit string, all
 * read-only.
 */
package mobi.prironix.driver.model.rest.response.items;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

import mobi.prironix.driver.model.logic.FuelType;

/**
 * Информация о ценe на тип топлива
 */
public class PriceItem {

    /**
     * Gson maps the JSON string to a FuelType constant, and a value with no matching constant
     * leaves this null.
     */
    @SerializedName("type")
    private FuelType type;

    @SerializedName("price")
    private BigDecimal price;

    @SerializedName("unit")
    private String unit;

    public FuelType getType() {
        return type;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public String getUnit() {
        return unit;
    }

}
