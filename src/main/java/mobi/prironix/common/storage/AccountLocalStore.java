/*
 * Keeps account and device data in one preferences file: account id, phone and Viber flag, a
 * generated device token, referrer, push token, lock flag, account name and app version.
 * getIdAccount fails when its key is absent and getDeviceToken creates its value on first read.
 * The other getters return a default or null. clearAll wipes the account data but keeps the phone,
 * both tokens and the app version.
 */
package mobi.prironix.common.storage;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import mobi.prironix.common.utils.GeneratorUtils;
import mobi.prironix.common.utils.LogUtils;

public class AccountLocalStore extends AbstractLocalStore {
    public static final String TAG = LogUtils.makeLogTag(AccountLocalStore.class);

    protected static final String STORE_NAME = "store";

    protected static final String PREF_ID_ACCOUNT = "idAccount";
    protected static final String PREF_PRIMARY_PHONE = "phone";
    protected static final String PREF_USE_VIBER = "viber";
    protected static final String PREF_ID_DEVICE_TOKEN = "token";
    protected static final String PREF_REFERRER = "ref";
    protected static final String PREF_PUSH_TOKEN = "push";
    protected static final String PREF_ACCOUNT_LOCKED = "locked";
    protected static final String PREF_ACCOUNT_NAME = "name";
    protected static final String PREF_APP_VERSION = "version";

    public AccountLocalStore(Context context) {
        super(context);
    }

    @Override
    protected @NonNull
    String getStoreName() {
        return STORE_NAME;
    }

    public boolean isAccountRegistered() {
        // The presence of the key counts, not its value.
        return prefs.contains(PREF_ID_ACCOUNT);
    }

    public long getIdAccount() {
        // -1 marks a missing id, so a stored -1 also throws.
        long idAccount = prefs.getLong(PREF_ID_ACCOUNT, -1);
        if (idAccount == -1) throw new IllegalStateException("idAccount not found");
        return idAccount;
    }

    public @Nullable String getPrimaryPhone() {
        return prefs.getString(PREF_PRIMARY_PHONE, null);
    }

    public void setPrimaryPhone(String phone) {
        prefs.edit().putString(PREF_PRIMARY_PHONE, phone).apply();
    }

    public @NonNull String getDeviceToken() {
        String token = prefs.getString(PREF_ID_DEVICE_TOKEN, null);
        if (token == null) {
            // The token is generated once and persisted, so later calls return the same value.
            // apply updates memory at once, so a second call sees it before the disk write
            // finishes.
            token = GeneratorUtils.generateUniqueValue();
            prefs.edit().putString(PREF_ID_DEVICE_TOKEN, token).apply();
        }
        return token;
    }

    public boolean isPrimaryPhoneUseViber() {
        return prefs.getBoolean(PREF_USE_VIBER, false);
    }

    public void setPrimaryPhoneUseViber(boolean use) {
        prefs.edit().putBoolean(PREF_USE_VIBER, use).apply();
    }

    public @Nullable String getReferrer() {
        return prefs.getString(PREF_REFERRER, null);
    }

    public void setReferrer(String referrer) {
        prefs.edit().putString(PREF_REFERRER, referrer).apply();
    }

    public @Nullable String getPushToken() {
        return prefs.getString(PREF_PUSH_TOKEN, null);
    }

    /**
     * This is synchronized together with isPushTokenPresent because the push service writes the
     * token from a background thread. Presence is checked from onStartCommand on the main thread.
     */
    public synchronized void setPushToken(String token) {
        prefs.edit().putString(PREF_PUSH_TOKEN, token).apply();
    }

    public synchronized boolean isPushTokenPresent() {
        return prefs.contains(PREF_PUSH_TOKEN);
    }

    public boolean isAccountLocked() {
        return prefs.getBoolean(PREF_ACCOUNT_LOCKED, false);
    }

    public String getAccountName() {
        return prefs.getString(PREF_ACCOUNT_NAME, null);
    }

    public void setAccountName(String accountName) {
        prefs.edit().putString(PREF_ACCOUNT_NAME, accountName).apply();
    }

    public boolean isAccountNamePresent() {
        return prefs.contains(PREF_ACCOUNT_NAME);
    }

    public int getAppVersion() {
        // Returns 0 when no version has been stored.
        return prefs.getInt(PREF_APP_VERSION, 0);
    }

    public void setAppVersion(int version) {
        prefs.edit().putInt(PREF_APP_VERSION, version).apply();
    }

    @Override
    public void clearAll() {
        // Values are read before clearing. getDeviceToken generates a token if none exists, so a
        // device token is always kept.
        String phone = getPrimaryPhone();
        String pushToken = getPushToken();
        String idDeviceToken = getDeviceToken();
        int appVersion = getAppVersion();

        // Within one editor, clear is applied before the puts whatever the call order, so the four
        // kept keys survive. A null value removes its key, so an absent phone or push token stays
        // absent; for example, isPushTokenPresent stays false after clearing an account that had
        // no token.
        prefs.edit().clear()
                .putString(PREF_PRIMARY_PHONE, phone)
                .putString(PREF_PUSH_TOKEN, pushToken)
                .putString(PREF_ID_DEVICE_TOKEN, idDeviceToken)
                .putInt(PREF_APP_VERSION, appVersion)
                .apply();
    }
}
