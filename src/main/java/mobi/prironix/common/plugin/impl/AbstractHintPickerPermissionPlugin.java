/*
 * Base for plugins that skip the runtime permission flow: all three permission hooks throw
 * UnsupportedOperationException, so subclasses must not call isPermissionsGranted or rely on the
 * inherited result handler.
 */
package mobi.prironix.common.plugin.impl;

import android.support.v4.app.Fragment;

public abstract class AbstractHintPickerPermissionPlugin extends AbstractPermissionPlugin {

    protected AbstractHintPickerPermissionPlugin(Fragment fragment) {
        super(fragment);
    }

    @Override
    protected int getPermissionRequestCode() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected PermissionListener getPermissionListener() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void executeProtectAction() {
        throw new UnsupportedOperationException();
    }
}
