package mobi.prironix.common.plugin.impl.sms.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import mobi.prironix.common.plugin.PluginPermissionCodes;
import mobi.prironix.common.plugin.impl.AbstractHintPickerPermissionPlugin;
import mobi.prironix.common.plugin.impl.sms.SmsCatcher;
import mobi.prironix.common.utils.LogUtils;

/**
 * Catches the verification SMS with Google's SMS Retriever, which needs no SMS permission: the
 * server's SMS ends with the app's hash (see TestUtils.getDriverTestSms), and the retriever hands
 * such an SMS to the app as a broadcast for five minutes after it is started.
 */
public class HintPickerSmsCatcher extends AbstractHintPickerPermissionPlugin implements SmsCatcher {

    private SmsCatchListener listener;
    private Context context;

    private final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            Status status = extras != null ? (Status) extras.get(SmsRetriever.EXTRA_STATUS) : null;
            if (status != null && status.getStatusCode() == CommonStatusCodes.SUCCESS && listener != null) {
                listener.onSmsCatch(extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE));
            } else {
                LogUtils.LOGD(TAG, "SMS not retrieved: %s", status);
            }
        }
    };

    public HintPickerSmsCatcher(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void registerListener(@NonNull SmsCatchListener listener) {
        this.listener = listener;
        if (context == null) {
            context = getActivity().getApplicationContext();
            context.registerReceiver(smsReceiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION));
        }
        SmsRetriever.getClient(context).startSmsRetriever()
                .addOnFailureListener(e -> {
                    LogUtils.LOGE(TAG, "SMS retriever not started", e);
                    // The code can't be caught; the listener asks for it to be typed.
                    if (this.listener != null) {
                        this.listener.onPermissionsDenied(this);
                    }
                });
    }

    /**
     * Its own code, so that a permission result another plugin asked for is passed on, not
     * thrown on (BaseFragment hands every result to every plugin).
     */
    @Override
    protected int getPermissionRequestCode() {
        return PluginPermissionCodes.SMS_CATCHER_PERMISSION_REQUEST_CODE;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listener = null;
        if (context != null) {
            context.unregisterReceiver(smsReceiver);
            context = null;
        }
    }
}
