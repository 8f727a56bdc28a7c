/*
 * Immutable spinner entry for a fuel station that carries a code, name, price and unit, exposing
 * the code as the item key.
 */
package mobi.prironix.driver.model.local.impl;

import java.math.BigDecimal;

import mobi.prironix.common.model.item.TextItem;

public class FuelStationSpinnerTextItem implements TextItem<String> {
    private final String code;
    private final String name;
    private final BigDecimal price;
    private final String unit;

    public FuelStationSpinnerTextItem(String code, String name, BigDecimal price, String unit) {
        this.code = code;
        this.name = name;
        this.price = price;
        this.unit = unit;
    }

    @Override
    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * TextItem consumers see the name as the value, so getValue and getName return the same field.
     */
    @Override
    public String getValue() {
        return name;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public String getUnit() {
        return unit;
    }
}
