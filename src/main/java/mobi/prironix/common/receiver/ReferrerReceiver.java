/*
 * Handles a broadcast carrying a "referrer" string extra. A non-empty value is saved through the
 * account local store and logged. A missing or empty value is only logged. The action and raw
 * value are logged at debug level first in every case.
 */
package mobi.prironix.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import mobi.prironix.common.storage.AccountLocalStore;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.utils.LogUtils;

public class ReferrerReceiver extends BroadcastReceiver {
    public static final String TAG = LogUtils.makeLogTag(ReferrerReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        LogUtils.LOGD(TAG, "ReferrerReceiver.onReceive: action=%s, referrer=%s", intent.getAction(), referrer);
        if (referrer != null && !TextUtils.isEmpty(referrer)) {
            LocalStoreFactory.getLocalStore(AccountLocalStore.class).setReferrer(referrer);
            LogUtils.LOGI(TAG, "Referrer=%s was saved", referrer);
        } else {
            LogUtils.LOGI(TAG, "Referrer is empty");
        }
    }
}
