/*
 * Car comfort classes, each holding the string resource that getCaption returns for display
 * through EnumItem.
 */
package mobi.prironix.common.model.logic;

import mobi.prironix.common.model.item.EnumItem;
import mobi.prironix.driver.R;

public enum CarClass
        implements EnumItem<CarClass> {

    economical(R.string.car_car_class_economical),
    medium(R.string.car_car_class_medium),
    business(R.string.car_car_class_business),
    premium(R.string.car_car_class_premium);


    private final int caption;

    CarClass(int caption) {
        this.caption = caption;
    }

    @Override
    public int getCaption() {
        return caption;
    }
}
