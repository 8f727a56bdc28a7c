/*
 * Opens the order's route in a maps app. It builds a Google Maps directions URL from the departure
 * point and each destination point in order. The intent is pinned to the Maps activity when that
 * component resolves. If nothing can handle the view intent, an info dialog shows the URL instead.
 */
package mobi.prironix.driver.utils;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import mobi.prironix.common.model.location.TripPoint;
import mobi.prironix.common.ui.dialog.InfoDialog;
import mobi.prironix.common.utils.AndroidUtils;
import mobi.prironix.common.utils.LogUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.model.Order;

public class RouteUtils {

    public static void showRouteOnMap(Fragment fragment, Order order) {
        String url = getGoogleMapsUrl(order);
        LogUtils.LOGD("GoogleMaps", url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // If the Maps component does not resolve, the intent stays implicit so that any app
        // handling the URL can open it.
        ComponentName gmmIntentComponent = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        if (AndroidUtils.resolveComponent(fragment.getActivity().getPackageManager(), gmmIntentComponent)) {
            intent.setComponent(gmmIntentComponent);
        }
        try {
            fragment.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            InfoDialog.show(fragment, fragment.getString(R.string.error_google_maps_absent, url));
        }
    }

    /**
     * The departure comes first, then one path segment per destination item in list order.
     */
    private static String getGoogleMapsUrl(Order order) {
        StringBuilder builder = new StringBuilder("https://www.google.com/maps/dir/");
        builder.append(order.getDeparture().getLocationPoint().toLatLngString());
        for (TripPoint point : order.getDestination().getItems()) {
            builder.append('/').append(point.getLocationPoint().toLatLngString());
        }
        return builder.toString();
    }
}
