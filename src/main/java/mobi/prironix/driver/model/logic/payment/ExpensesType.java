/*
 * Enumerates expense kinds; each constant stores an Android string resource id, passed to the
 * constructor, which getCaption returns for display.
 */
package mobi.prironix.driver.model.logic.payment;

import mobi.prironix.common.model.item.EnumItem;
import mobi.prironix.driver.R;

public enum ExpensesType implements EnumItem<ExpensesType> {
    daily_payment(R.string.tv_payment_history_dayli_payment),
    order_commission(R.string.tv_payment_history_order_commission),
    daily_commission(R.string.tv_payment_history_daily_commission);

    /**
     * Set once per constant and never changed.
     */
    private final int caption;

    ExpensesType(int caption) {
        this.caption = caption;
    }

    @Override
    public int getCaption() {
        return caption;
    }
}
