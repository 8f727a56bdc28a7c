/*
 * Reports an account name to the listener. The listener is stored, then GET_ACCOUNTS is checked:
 * if it is held the lookup runs now, otherwise it runs from executeProtectAction after the
 * permission result. The lookup maps account type to name and reports the first name found among
 * three fixed types, cut to its first word.
 */
package mobi.prironix.common.plugin.impl.account.impl;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import mobi.prironix.common.plugin.PluginPermissionCodes;
import mobi.prironix.common.plugin.impl.AbstractPermissionPlugin;
import mobi.prironix.common.plugin.impl.PermissionListener;
import mobi.prironix.common.plugin.impl.account.AccountNameRetriever;
import mobi.prironix.common.utils.LogUtils;

public class DefaultAccountNameRetriever extends AbstractPermissionPlugin implements AccountNameRetriever {

    private static final int PERMISSION_REQUEST_CODE = PluginPermissionCodes.ACCOUNT_NAME_RETRIEVER_PERMISSION_REQUEST_CODE;

    private AccountNameRetrieveListener listener;

    public DefaultAccountNameRetriever(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void requestAccountName(@NonNull AccountNameRetrieveListener listener) {
        // Must precede the check, since isPermissionsGranted reports to whatever
        // getPermissionListener returns.
        this.listener = listener;
        if (isPermissionsGranted(Manifest.permission.GET_ACCOUNTS)) {
            getAccountName();
        }
    }

    private void getAccountName() {
        Map<String, String> accountMap = getAccountMap(fragment.getActivity());
        // Order is priority: the first type present in the map wins, and later ones are not
        // consulted.
        String[] socialNetworks = {"com.vkontakte.account", "com.tripadvisor.tripadvisor", "com.airbnb.android"};
        for (String socialNetworkAccountType : socialNetworks) {
            String accountName = getName(accountMap.get(socialNetworkAccountType));
            if (accountName != null) {
                listener.onAccountNameRetrieveSuccess(accountName);
                return;
            }
        }
        listener.onAccountNameIsNotAvailable();
    }

    private static String getName(String accountName) {
        if (accountName == null) {
            return null;
        }
        String[] parts = accountName.split(" "); // Оставляем только имя и отбрасываем фамилию
        // Example: "A B" gives "A"; a name made only of spaces splits into no parts and is
        // returned unchanged.
        return parts.length > 0 ? parts[0].trim() : accountName;
    }

    /**
     * Lint is silenced because this runs only after GET_ACCOUNTS was granted or on a device below
     * Android 6.0.
     */
    @SuppressLint("MissingPermission")
    @NonNull
    private Map<String, String> getAccountMap(Context context) {
        Map<String, String> map;
        try {
            AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
            Account[] accounts = accountManager.getAccounts();
            map = new HashMap<>();
            for (Account account : accounts) {
                // One entry per type: with two accounts of the same type, the later one in the
                // array replaces the earlier.
                map.put(account.type, account.name);
                LogUtils.LOGD(TAG, "Account: %s[%s]", account.name, account.type);
            }
            return map;
        } catch (Throwable e) {
            LogUtils.LOGE(TAG, "getAccount map failed", e);
        }
        return Collections.emptyMap();
    }

    @Override
    protected PermissionListener getPermissionListener() {
        return listener;
    }

    @Override
    protected void executeProtectAction() {
        getAccountName();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Released together with the fragment cleared by super.
        listener = null;
    }

    @Override
    protected int getPermissionRequestCode() {
        return PERMISSION_REQUEST_CODE;
    }
}
