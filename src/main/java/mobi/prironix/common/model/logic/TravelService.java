/*
 * Selectable trip options, each mapped to a caption string resource via EnumItem. The trailing
 * numbers count the constants from 1 and equal ordinal() + 1. No code reads them, so inserting a
 * constant leaves them out of step.
 */
package mobi.prironix.common.model.logic;

import mobi.prironix.common.model.item.EnumItem;
import mobi.prironix.driver.R;

public enum TravelService
        implements EnumItem<TravelService> {

    conditioner(R.string.option_conditioner), // 1
    salon(R.string.option_salon), // 2
    animals(R.string.option_animals), // 3
    wifi(R.string.option_wifi), // 4
    check(R.string.option_check), // 5
    baby(R.string.option_baby), // 6
    card(R.string.option_card), // 7
    no_smoke(R.string.option_no_smoke), // 8
    insured(R.string.option_insured), // 9
    driver_manual(R.string.option_driver_manual), // 10
    driver_auto(R.string.option_driver_auto), // 11
    english(R.string.option_english), // 12
    pharkop(R.string.option_pharkop), // 13
    climat_control(R.string.option_climat_control), // 14
    no_cash(R.string.option_no_cash), // 15
    courier(R.string.option_courier), // 16
    aeroport(R.string.option_aeroport), // 17
    intercity(R.string.option_intercity), // 18
    dragging(R.string.option_dragging), // 19
    fueling(R.string.option_fueling), // 20
    battery_rep(R.string.option_battery_rep), // 21
    wheel_rep(R.string.option_wheel_rep), // 22
    license(R.string.option_license), // 23
    weight50(R.string.option_weight50), // 24
    /**
     * The lone semicolon ends the constant list, so new options can be added above it with a
     * trailing comma.
     */
    ;

    private final int caption;

    TravelService(int caption) {
        this.caption = caption;
    }

    @Override
    public int getCaption() {
        return caption;
    }
}
