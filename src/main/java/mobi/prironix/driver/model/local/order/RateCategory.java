/*
 * Distinguishes in-city from out-of-city rates, each tied to a caption resource; isInCity is true
 * for in_city alone.
 */
package mobi.prironix.driver.model.local.order;

import mobi.prironix.common.model.item.EnumItem;
import mobi.prironix.driver.R;

public enum RateCategory implements EnumItem<RateCategory> {
    in_city(R.string.tv_in_city),
    out_city(R.string.tv_out_city);

    private final int caption;

    RateCategory(int caption) {
        this.caption = caption;
    }

    @Override
    public int getCaption() {
        return caption;
    }

    public boolean isInCity() {
        return this == in_city;
    }
}
