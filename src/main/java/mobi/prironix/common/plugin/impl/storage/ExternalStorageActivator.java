/*
 * Declares a fragment plugin contract for making external storage usable: callers pass a listener
 * that hears of activation and also extends PermissionListener.
 */
package mobi.prironix.common.plugin.impl.storage;

import android.support.annotation.NonNull;

import mobi.prironix.common.plugin.FragmentPlugin;
import mobi.prironix.common.plugin.impl.PermissionListener;

public interface ExternalStorageActivator extends FragmentPlugin {
    void activateExternalStorage(@NonNull ExternalStorageActivateListener listener);

    interface ExternalStorageActivateListener extends PermissionListener {
        void onExternalStorageActivated();
    }
}
