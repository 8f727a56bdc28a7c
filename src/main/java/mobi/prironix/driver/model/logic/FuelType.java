/*
 * Lists the fuel kinds a car can use (gas, several petrol grades, diesel and electric), each
 * mapped to a caption string resource for display.
 */
package mobi.prironix.driver.model.logic;

import mobi.prironix.common.model.item.EnumItem;
import mobi.prironix.driver.R;

public enum FuelType implements EnumItem<FuelType> {
    gas(R.string.car_fuel_gas),
    a92(R.string.car_fuel_a92),
    a95(R.string.car_fuel_a95),
    a95plus(R.string.car_fuel_a95plus),
    diesel(R.string.car_fuel_diesel),
    electro(R.string.car_fuel_electro);
    private final int caption;

    FuelType(int caption) {
        this.caption = caption;
    }

    @Override
    public int getCaption() {
        return caption;
    }
}
