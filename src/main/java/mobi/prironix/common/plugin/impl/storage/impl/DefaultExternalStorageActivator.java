/*
 * Implements the storage activator on top of the shared permission plugin base.
 * activateExternalStorage stores the listener. The base class is then given that listener through
 * getPermissionListener, the request code through getPermissionRequestCode, and the action to run
 * once permission holds through executeProtectAction. Both the immediate path and the
 * granted-later path end in the same onExternalStorageActivated call.
 */
package mobi.prironix.common.plugin.impl.storage.impl;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import mobi.prironix.common.plugin.PluginPermissionCodes;
import mobi.prironix.common.plugin.impl.AbstractPermissionPlugin;
import mobi.prironix.common.plugin.impl.PermissionListener;
import mobi.prironix.common.plugin.impl.storage.ExternalStorageActivator;

public class DefaultExternalStorageActivator extends AbstractPermissionPlugin implements ExternalStorageActivator {
    /**
     * Taken from the shared PluginPermissionCodes table, so the result of this plugin's permission
     * request can be told apart from other plugins' requests.
     */
    private static final int PERMISSION_REQUEST_CODE = PluginPermissionCodes.EXTERNAL_STORAGE_ACTIVATOR_PERMISSION_REQUEST_CODE;

    private ExternalStorageActivateListener listener;

    public DefaultExternalStorageActivator(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void activateExternalStorage(@NonNull ExternalStorageActivateListener listener) {
        // Stored before the permission check because the later grant path reads this field rather
        // than the argument.
        this.listener = listener;
        // The listener fires at once only if the permission is already held; otherwise
        // isPermissionsGranted requests it, and a grant calls executeProtectAction.
        if (isPermissionsGranted("android.permission.WRITE_EXTERNAL_STORAGE")) {
            this.listener.onExternalStorageActivated();
        }
    }

    @Override
    protected PermissionListener getPermissionListener() {
        return listener;
    }

    @Override
    protected void executeProtectAction() {
        listener.onExternalStorageActivated();
    }

    @Override
    protected int getPermissionRequestCode() {
        return PERMISSION_REQUEST_CODE;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the listener on destroy so the plugin holds no reference to it afterwards; a new
        // activateExternalStorage call is needed to set one again.
        listener = null;
    }
}
