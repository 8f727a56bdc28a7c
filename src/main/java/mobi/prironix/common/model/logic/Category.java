/*
 * Vehicle and service categories, each mapped to a caption string resource that getCaption exposes
 * through EnumItem. any is an ordinary constant here, with no matching logic of its own.
 */
package mobi.prironix.common.model.logic;

import mobi.prironix.common.model.item.EnumItem;
import mobi.prironix.driver.R;

public enum Category
        implements EnumItem<Category> {

    taxi(R.string.car_category_taxi),
    universal(R.string.car_category_universal),
    truck(R.string.car_category_truck),
    repair(R.string.car_category_repair),
    minibus(R.string.car_category_minibus),
    avia(R.string.car_category_avia),
    bike(R.string.car_category_bike),
    boat(R.string.car_category_boat),
    social(R.string.car_category_social),
    any(R.string.car_category_any);


    private final int caption;

    Category(int caption) {
        this.caption = caption;
    }

    @Override
    public int getCaption() {
        return caption;
    }
}
