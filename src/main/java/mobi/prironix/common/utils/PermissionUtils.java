package mobi.prironix.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

public final class PermissionUtils {

    private static final String TAG = LogUtils.makeLogTag(PermissionUtils.class);

    /**
     * Before Android 6.0 an app may draw over others once the permission is declared.
     */
    public static boolean isDrawOverlaysEnabled(Context context) {
        return !AndroidUtils.isAndroid_6_0_OrHigher() || Settings.canDrawOverlays(context);
    }

    /**
     * Checks every permission rather than stopping at the first denied one, so each missing
     * permission is logged.
     */
    public static boolean arePermissionsGranted(Context context, String... permissions) {
        boolean result = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                LogUtils.LOGD(TAG, "Permission not granted: %s", permission);
                result = false;
            }
        }
        return result;
    }

    private PermissionUtils() {
    }
}
