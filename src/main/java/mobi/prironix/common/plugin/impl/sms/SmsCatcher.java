package mobi.prironix.common.plugin.impl.sms;

import android.support.annotation.NonNull;

import mobi.prironix.common.plugin.FragmentPlugin;
import mobi.prironix.common.plugin.impl.PermissionListener;

/**
 * Catches the verification SMS, so that the driver need not type the code.
 */
public interface SmsCatcher extends FragmentPlugin {

    /**
     * Starts catching; the listener gets the whole text of each caught SMS.
     */
    void registerListener(@NonNull SmsCatchListener listener);

    /**
     * Extends PermissionListener so that a catcher that cannot read SMS tells the same object,
     * which then asks for the code to be typed.
     */
    interface SmsCatchListener extends PermissionListener {
        void onSmsCatch(String smsText);
    }
}
