/*
 * Enumerates payment kinds, each bound to a string resource id that getCaption returns; interkassa
 * uses the top-up-balance caption rather than one matching its own name.
 */
package mobi.prironix.driver.model.logic.payment;

import mobi.prironix.common.model.item.EnumItem;
import mobi.prironix.driver.R;

public enum PaymentType implements EnumItem<PaymentType> {
    interkassa(R.string.tv_payment_history_top_up_balance),
    refund_daily(R.string.tv_payment_history_refund_daily),
    refund_order(R.string.tv_payment_history_refund_order),
    invite_bonus(R.string.tv_payment_history_invite_bonus);

    private final int caption;

    PaymentType(int caption) {
        this.caption = caption;
    }

    @Override
    public int getCaption() {
        return caption;
    }
}
