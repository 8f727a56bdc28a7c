package mobi.prironix.common.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.Fragment;

/**
 * Hands work to other apps (browser, Play Store, dialer, Viber) through Intents.
 */
public final class ExternalAppUtils {

    public static void openWebLink(Fragment fragment, String url) {
        fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens this app's own store page, e.g. to update it.
     */
    public static void gotoPlayMarket(Fragment fragment) {
        gotoPlayMarket(fragment, fragment.requireContext().getPackageName());
    }

    /**
     * The store app when there is one, otherwise the same page in the browser.
     */
    public static void gotoPlayMarket(Fragment fragment, String applicationId) {
        try {
            fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + applicationId)));
        } catch (ActivityNotFoundException e) {
            openWebLink(fragment, "https://play.google.com/store/apps/details?id=" + applicationId);
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the dialer with the number filled in; the user places the call, so no CALL_PHONE
     * permission is needed.
     */
    public static void callViaPhone(Fragment fragment, String phone) {
        fragment.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(phone))));
    }

    /**
     * Opens the number's contact in Viber, from where it is called.
     */
    public static void callViaViber(Fragment fragment, String phone) {
        fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("viber://contact?number=" + Uri.encode(phone))));
    }

    private ExternalAppUtils() {
    }
}
