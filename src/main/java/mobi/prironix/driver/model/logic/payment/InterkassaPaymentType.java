/*
 * Enumerates payment method codes, each constant holding an Android string resource id that
 * getCaption returns. Only a handful of constants get a caption of their own; the rest share
 * payment_interkassa_other, so the caption alone cannot tell those methods apart.
 */
package mobi.prironix.driver.model.logic.payment;

import mobi.prironix.common.model.item.EnumItem;
import mobi.prironix.driver.R;

/**
 * Constant names are used as they stand, so renaming one changes the text returned by name() and
 * accepted by valueOf.
 */
public enum InterkassaPaymentType implements EnumItem<InterkassaPaymentType> {
    advcash(R.string.payment_interkassa_advcash),
    alfaclick(R.string.payment_interkassa_other),
    beeline(R.string.payment_interkassa_other),
    bitcoin(R.string.payment_interkassa_other),
    cash(R.string.payment_interkassa_other),
    easypay(R.string.payment_interkassa_easypay),
    emoney(R.string.payment_interkassa_other),
    epay(R.string.payment_interkassa_other),
    euroset(R.string.payment_interkassa_other),
    exmo(R.string.payment_interkassa_other),
    ibox(R.string.payment_interkassa_ibox_terminal),
    mastercard(R.string.payment_interkassa_mastercard),
    megafon(R.string.payment_interkassa_other),
    mir(R.string.payment_interkassa_other),
    mminvoicing(R.string.payment_interkassa_other),
    mts(R.string.payment_interkassa_other),
    payeer(R.string.payment_interkassa_other),
    perfectmoney(R.string.payment_interkassa_other),
    privat24(R.string.payment_interkassa_privat24),
    psbretail(R.string.payment_interkassa_other),
    qiwi(R.string.payment_interkassa_other),
    qiwiterminal(R.string.payment_interkassa_other),
    rbkmoney(R.string.payment_interkassa_other),
    svyaznoy(R.string.payment_interkassa_other),
    swift(R.string.payment_interkassa_other),
    tele2(R.string.payment_interkassa_other),
    /**
     * test has a caption of its own, separate from the shared fallback.
     */
    test(R.string.payment_interkassa_test),
    ukrterminal(R.string.payment_interkassa_other),
    visa(R.string.payment_interkassa_visa),
    w1(R.string.payment_interkassa_other),
    webmoney(R.string.payment_interkassa_other),
    wex(R.string.payment_interkassa_other),
    worldterminal(R.string.payment_interkassa_other),
    yandexmoney(R.string.payment_interkassa_other),
    /**
     * undefined is captioned like the other unnamed methods, with payment_interkassa_other.
     */
    undefined(R.string.payment_interkassa_other);

    /**
     * Resource id fixed at construction; several constants hold the same value.
     */
    private final int caption;

    InterkassaPaymentType(int caption) {
        this.caption = caption;
    }

    @Override
    public int getCaption() {
        return caption;
    }
}
