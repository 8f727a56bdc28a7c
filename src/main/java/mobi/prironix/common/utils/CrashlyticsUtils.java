/*
 * Sends crash-report context to Crashlytics and reports caught exceptions. The property setter
 * copies the device token, build type and account identity from AccountLocalStore. Non-fatal
 * exceptions always go to the local log, but are sent to Crashlytics only when not running on an
 * emulator.
 */
package mobi.prironix.common.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.crashlytics.android.Crashlytics;

import mobi.prironix.common.storage.AccountLocalStore;

import static mobi.prironix.common.utils.LogUtils.LOGE;

public final class CrashlyticsUtils {
    private static final String TAG = LogUtils.makeLogTag(CrashlyticsUtils.class);

    public static void setCrashlyticsProperties(@NonNull Context appContext, @NonNull AccountLocalStore accountLocalStore) {
        Crashlytics.setString("Token", accountLocalStore.getDeviceToken());
        Crashlytics.setBool("Production", AndroidUtils.isProductionVersion(appContext));
        // A registered account is identified by its numeric id and its user name is cleared.
        // Otherwise the primary phone becomes the user name, or null when there is none.
        if (accountLocalStore.isAccountRegistered()) {
            long idAccount = accountLocalStore.getIdAccount();
            Crashlytics.setUserIdentifier(String.valueOf(idAccount));
            Crashlytics.setLong("IdAccount", idAccount);
            Crashlytics.setUserName(null);
        } else {
            String phone = accountLocalStore.getPrimaryPhone();
            if (phone != null) {
                Crashlytics.setUserName(phone);
            } else {
                Crashlytics.setUserName(null);
            }
        }
    }

    public static void logNonFatalException(Throwable e) {
        LOGE(TAG, "Exception detected: %s", e, e.getMessage());
        if (!AndroidUtils.isEmulator()) {
            Crashlytics.logException(e);
        }
    }

    private CrashlyticsUtils() {
        // hide constructor
    }
}
