/*
 * Builds a three-line text giving the Android release, the device maker and model, and the Google
 * Play services status.
 */
package mobi.prironix.common.utils;

import android.content.Context;
import android.os.Build;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

@Deprecated
public final class ErrorUtils {
    public static String buildPlatformInfoErrorMessage(Context context) {
        return String.format("Android: %s\nDevice: %s\nGoogle Play Services: %s",
                Build.VERSION.RELEASE,
                Build.MANUFACTURER + ";" + Build.MODEL,
                isGooglePlayServicesAvailable(context));
    }

    private static String isGooglePlayServicesAvailable(Context context)
    {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        // Any status other than SUCCESS is shown as its number plus the error text that
        // GoogleApiAvailability gives for it.
        return (status == ConnectionResult.SUCCESS)
                ? "available"
                : "error: status=" + status + ", message=" + GoogleApiAvailability.getInstance().getErrorString(status);
    }

    private ErrorUtils() {
        // hide constructor
    }
}
