/*
 * Enumerates the navigation apps a driver can hand a point to, each with a caption resource and an
 * Android package name. Two methods turn a LocationPoint into an Intent: one builds a route to the
 * point, the other shows the point on a map. Each method checks the constant in turn and uses that
 * app's own action and extras or its own URI. Constants without a dedicated branch fall through to
 * a shared URI-based intent pinned to their package. Neither method starts an activity; each only
 * returns the intent.
 */
package mobi.prironix.driver.model.local.order;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import mobi.prironix.common.model.item.EnumItem;
import mobi.prironix.common.model.location.LocationPoint;
import mobi.prironix.driver.R;

public enum Navigator implements EnumItem<Navigator> {
    google(R.string.navigator_google, "com.google.android.apps.maps"),
    yandex(R.string.navigator_yandex, "ru.yandex.yandexnavi"),
    navitel(R.string.navigator_navitel, "com.navitel"),
    sygic(R.string.navigator_sygic, "com.sygic.aura"),
    waze(R.string.navigator_waze, "com.waze"),
    gis(R.string.navigator_2gis, "ru.dublgis.dgismobile"),
    maps_me(R.string.navigator_maps_me, "com.mapswithme.maps.pro");

    private final int caption;
    /**
     * Package name; setPackage uses it to restrict the built intents to this app.
     */
    private final String applicationId;

    Navigator(int caption, String applicationId) {
        this.caption = caption;
        this.applicationId = applicationId;
    }

    @Override
    public int getCaption() {
        return caption;
    }

    public String getApplicationId() {
        return applicationId;
    }

    /**
     * Builds an intent that routes to the given point. yandex and maps_me get a named action with
     * the destination in lat_to/lon_to extras, and google and waze get a navigation URI. navitel,
     * sygic and gis use the fallback at the end.
     */
    public Intent createBuildRouteIntent(@NonNull LocationPoint locationPoint) {
        if (this == yandex) {
            final Intent intent = new Intent("ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP");
            intent.setPackage(this.applicationId);
            intent.putExtra("lat_to", locationPoint.getLat());
            intent.putExtra("lon_to", locationPoint.getLng());
            return intent;
        }

        if (this == Navigator.maps_me) {
            final Intent intent = new Intent("com.mapswithme.maps.pro.action.BUILD_ROUTE");
            intent.setPackage(this.applicationId);
            intent.putExtra("lat_to", locationPoint.getLat());
            intent.putExtra("lon_to", locationPoint.getLng());
            // maps_me also receives a router extra that asks for the taxi mode.
            intent.putExtra("router", "taxi");
            return intent;
        }

        if (this == Navigator.google) {
            final Uri gmmIntentUri = Uri.parse(String.format("google.navigation:q=%s,%s&mode=d", String.valueOf(locationPoint.getLat()), String.valueOf(locationPoint.getLng())));
            final Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            intent.setPackage(this.applicationId);
            return intent;
        }

        // The waze intent sets no package, so any app registered for the https link can resolve
        // it.
        if (this == Navigator.waze) {
            final Uri navigationUri = Uri.parse(String.format("https://waze.com/ul?ll=%s,%s&navigate=yes", String.valueOf(locationPoint.getLat()), String.valueOf(locationPoint.getLng())));
            return new Intent(Intent.ACTION_VIEW, navigationUri);
        }

        // The fallback uses the ll= parameter rather than the q= parameter used for google, and it
        // is still pinned to this constant's package.
        final Uri navigationUri = Uri.parse(String.format("google.navigation:ll=%s,%s&mode=d", String.valueOf(locationPoint.getLat()), String.valueOf(locationPoint.getLng())));
        final Intent navigationIntent = new Intent(Intent.ACTION_VIEW, navigationUri);
        navigationIntent.setPackage(this.applicationId);
        return navigationIntent;
    }

    /**
     * Builds an intent that centers a map on the point. Here google has no branch of its own and
     * shares the geo: fallback with navitel, sygic and gis, at zoom 16.
     */
    public Intent createBuildShowCurrentIntent(@NonNull LocationPoint locationPoint) {
        if (this == yandex) {
            final Intent intent = new Intent("ru.yandex.yandexnavi.action.SHOW_POINT_ON_MAP");
            intent.setPackage(this.applicationId);
            intent.putExtra("lat", locationPoint.getLat());
            intent.putExtra("lon", locationPoint.getLng());
            intent.putExtra("zoom", 16);
            return intent;
        }

        if (this == Navigator.maps_me) {
            final Intent intent = new Intent("com.mapswithme.maps.pro.action.SHOW_ON_MAP");
            intent.setPackage(this.applicationId);
            intent.putExtra("lat", locationPoint.getLat());
            intent.putExtra("lon", locationPoint.getLng());
            return intent;
        }

        if (this == Navigator.waze) {
            final Uri navigationUri = Uri.parse(String.format("https://waze.com/ul?ll=%s,%s&z=16", String.valueOf(locationPoint.getLat()), String.valueOf(locationPoint.getLng())));
            return new Intent(Intent.ACTION_VIEW, navigationUri);
        }

        final Uri navigationUri = Uri.parse(String.format("geo:%s,%s?z=16", String.valueOf(locationPoint.getLat()), String.valueOf(locationPoint.getLng())));
        final Intent navigationIntent = new Intent(Intent.ACTION_VIEW, navigationUri);
        navigationIntent.setPackage(this.applicationId);
        return navigationIntent;
    }
}
