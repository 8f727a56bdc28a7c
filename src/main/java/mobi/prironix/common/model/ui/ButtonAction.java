/*
 * Base for a Runnable paired with the string resource id of its button label; subclasses supply
 * run().
 */
package mobi.prironix.common.model.ui;

import android.support.annotation.StringRes;

public abstract class ButtonAction implements Runnable {

    private final int buttonTextResId;

    public ButtonAction(@StringRes int buttonTextResId) {
        this.buttonTextResId = buttonTextResId;
    }

    @StringRes
    public int getButtonTextResId() {
        return buttonTextResId;
    }
}
