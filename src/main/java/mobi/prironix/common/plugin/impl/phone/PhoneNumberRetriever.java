package mobi.prironix.common.plugin.impl.phone;

import android.support.annotation.NonNull;

import mobi.prironix.common.plugin.FragmentPlugin;
import mobi.prironix.common.plugin.impl.PermissionListener;

/**
 * Offers the device's own phone number, so that the driver can pick it instead of typing it.
 */
public interface PhoneNumberRetriever extends FragmentPlugin {

    void requestPhoneNumber(@NonNull PhoneNumberRetrieveListener listener);

    /**
     * Extends PermissionListener, as AccountNameRetriever's listener does, so that the same object
     * hears of a grant or denial as well as of the outcome.
     */
    interface PhoneNumberRetrieveListener extends PermissionListener {
        void onPhoneNumberRetrieveSuccess(String phoneNumber);
        void onPhoneNumberIsNotAvailable();
    }
}
