/*
 * Answers yes-or-no questions about the device from a Context. The has-feature checks ask the
 * PackageManager which hardware the device declares. The enabled checks ask the Wi-Fi, location
 * and connectivity services about their current state. When a service is missing, the answer is
 * false rather than an exception.
 */
package mobi.prironix.common.utils;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class AndroidFeatureUtils {
    /**
     * The four has-feature checks report only what the device declares it has, not whether the
     * feature is switched on now; the enabled methods below cover that.
     */
    public static boolean isTelephoneFeatureAvailable(Context context) {
        PackageManager manager = context.getPackageManager();
        return manager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static boolean isCameraFeatureAvailable(Context context) {
        PackageManager manager = context.getPackageManager();
        return manager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public static boolean isGPSFeatureAvailable(Context context) {
        PackageManager manager = context.getPackageManager();
        return manager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
    }

    public static boolean isLocationByNetworkFeatureAvailable(Context context) {
        PackageManager manager = context.getPackageManager();
        return manager.hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);
    }

    public static List<FeatureInfo> getSystemAvailableFeatures(Context context) {
        PackageManager manager = context.getPackageManager();
        // Wraps the PackageManager array in a read-only list view, so adding or removing entries
        // throws.
        return Collections.unmodifiableList(Arrays.asList(manager.getSystemAvailableFeatures()));
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A null Wi-Fi service is reported as disabled.
        return manager != null && manager.isWifiEnabled();
    }

    public static boolean isGPSEnabled(Context context) {
        // The GPS provider can be off even when isGPSFeatureAvailable is true.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isNetworkLocationDetectedEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isNetworkEnabled(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            // Only an active network that is connected counts; no active network, or one still
            // connecting, gives false.
            return info != null && info.isConnected();
        }
        return false;
    }

    private AndroidFeatureUtils() {
        // hide constructor
    }
}
