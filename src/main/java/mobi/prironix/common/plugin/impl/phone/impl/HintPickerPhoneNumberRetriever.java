package mobi.prironix.common.plugin.impl.phone.impl;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.HintRequest;

import mobi.prironix.common.plugin.PluginPermissionCodes;
import mobi.prironix.common.plugin.impl.AbstractHintPickerPermissionPlugin;
import mobi.prironix.common.plugin.impl.phone.PhoneNumberRetriever;
import mobi.prironix.common.utils.LogUtils;

/**
 * Google's phone-number hint picker: the driver picks one of the device's numbers, and no
 * runtime permission is needed. The picker's result comes back through onActivityResult under
 * this plugin's code.
 */
public class HintPickerPhoneNumberRetriever extends AbstractHintPickerPermissionPlugin implements PhoneNumberRetriever {

    private static final int REQUEST_CODE = PluginPermissionCodes.PHONE_NUMBER_RETRIEVER_PERMISSION_REQUEST_CODE;

    private PhoneNumberRetrieveListener listener;

    public HintPickerPhoneNumberRetriever(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void requestPhoneNumber(@NonNull PhoneNumberRetrieveListener listener) {
        this.listener = listener;
        HintRequest hintRequest = new HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build();
        PendingIntent intent = Credentials.getClient(getActivity()).getHintPickerIntent(hintRequest);
        try {
            fragment.startIntentSenderForResult(intent.getIntentSender(), REQUEST_CODE, null, 0, 0, 0, null);
        } catch (IntentSender.SendIntentException e) {
            LogUtils.LOGE(TAG, "Can't start the phone number hint picker", e);
            listener.onPhoneNumberIsNotAvailable();
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            // Cancel, "none of the above" and "no hints available" all leave the number to be typed.
            Credential credential = resultCode == Activity.RESULT_OK && data != null
                    ? data.<Credential>getParcelableExtra(Credential.EXTRA_KEY)
                    : null;
            if (credential != null && credential.getId() != null) {
                listener.onPhoneNumberRetrieveSuccess(credential.getId());
            } else {
                listener.onPhoneNumberIsNotAvailable();
            }
            return true;
        }
        return false;
    }

    /**
     * Its own code, so that a permission result another plugin asked for is passed on, not
     * thrown on (BaseFragment hands every result to every plugin).
     */
    @Override
    protected int getPermissionRequestCode() {
        return REQUEST_CODE;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listener = null;
    }
}
