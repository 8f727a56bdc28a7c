/*
 * Plugin that reports one account name to a listener, which also receives permission outcomes and
 * a callback when no name can be found.
 */
package mobi.prironix.common.plugin.impl.account;

import android.support.annotation.NonNull;

import mobi.prironix.common.plugin.FragmentPlugin;
import mobi.prironix.common.plugin.impl.PermissionListener;

public interface AccountNameRetriever extends FragmentPlugin {

    void requestAccountName(@NonNull AccountNameRetrieveListener listener);

    interface AccountNameRetrieveListener extends PermissionListener {
        void onAccountNameIsNotAvailable();
        void onAccountNameRetrieveSuccess(String accountName);
    }
}
