/*
 * Enumerates account types for invites, each with a caption resource id; unlike the sibling enums
 * it does not implement EnumItem.
 */
package mobi.prironix.driver.model.logic.payment;

import android.support.annotation.StringRes;

import mobi.prironix.driver.R;

public enum InviteType {
    client(R.string.tv_account_type_client),
    driver(R.string.tv_account_type_driver);

    @StringRes
    private final int caption;

    InviteType(int caption) {
        this.caption = caption;
    }

    public int getCaption() {
        return caption;
    }
}
