/*
 * Runs the runtime-permission flow shared by fragment plugins. A subclass calls
 * isPermissionsGranted before its protected action. If the permissions are held, or the device is
 * below Android 6.0, the listener is told and true is returned so the subclass acts at once.
 * Otherwise the fragment requests them under the subclass's code, and the later result either runs
 * executeProtectAction or reports denial.
 */
package mobi.prironix.common.plugin.impl;

import android.content.pm.PackageManager;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.Arrays;

import mobi.prironix.common.plugin.FragmentPlugin;
import mobi.prironix.common.utils.AndroidUtils;
import mobi.prironix.common.utils.LogUtils;
import mobi.prironix.common.utils.PermissionUtils;

public abstract class AbstractPermissionPlugin implements FragmentPlugin {

    protected final String TAG = LogUtils.makeLogTag(getClass());
    protected Fragment fragment;

    public AbstractPermissionPlugin(Fragment fragment) {
        this.fragment = fragment;
    }

    protected abstract int getPermissionRequestCode();

    protected abstract PermissionListener getPermissionListener();

    protected abstract void executeProtectAction();

    protected final FragmentActivity getActivity() {
        return fragment.getActivity();
    }

    /**
     * Below Android 6.0 the listener's onPermissionsGranted receives no permissions at all, so
     * listeners must not rely on the array being filled.
     */
    protected final boolean isPermissionsGranted(@NonNull String... permissions) {
        if (AndroidUtils.isAndroid_6_0_OrHigher()) {
            if (arePermissionsDenied(permissions)) {
                fragment.requestPermissions(permissions, getPermissionRequestCode());
                return false;
            }
            LogUtils.LOGD(TAG, "%s permissions already granted", Arrays.toString(permissions));
            getPermissionListener().onPermissionsGranted(this, permissions);
            return true;
        } else {
            LogUtils.LOGD(TAG, "Current runtime is not Android 6.0 or higher: ignoring request permissions");
            getPermissionListener().onPermissionsGranted(this);
            return true;
        }
    }

    /**
     * Every missing permission is logged. The whole set is requested again either way.
     */
    private boolean arePermissionsDenied(String[] permissions) {
        return !PermissionUtils.arePermissionsGranted(fragment.getActivity(), permissions);
    }

    @Override
    public final boolean onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results carrying another plugin's code return false untouched, e.g. code 103 reaching a
        // plugin whose code is 107.
        if (requestCode == getPermissionRequestCode()) {
            boolean granted = grantResults.length > 0;
            // A single entry that is not granted fails the whole set. An empty grantResults array
            // leaves granted false.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if (granted) {
                LogUtils.LOGD(TAG, "%s permissions just granted", Arrays.toString(permissions));
                getPermissionListener().onPermissionsGranted(this, permissions);
                // The listener is notified first, then the action runs. A result of {GRANTED,
                // GRANTED} triggers both, while {GRANTED, DENIED} only triggers
                // onPermissionsDenied.
                executeProtectAction();
            } else {
                getPermissionListener().onPermissionsDenied(this, permissions);
            }
            return true;
        }
        return false;
    }

    @CallSuper
    @Override
    public void onDestroy() {
        // After this, getActivity and the permission path dereference null, so onDestroy must be
        // the last call.
        fragment = null;
    }

    @Override
    public int hashCode() {
        return getClass().getName().hashCode();
    }

    @Override
    public boolean equals(Object another) {
        return another != null && getClass().getName().equals(another.getClass().getName());
    }
}
