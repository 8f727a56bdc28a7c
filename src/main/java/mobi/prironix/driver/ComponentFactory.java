/*
 * Static factory that gives out the driver app's components behind their interfaces, so callers
 * hold a CarBrandConverter, LocationTracker and the like rather than the concrete Default*
 * classes. Each method builds a new object per call, and nothing is cached or shared between
 * callers. The map loader and the location resolver each have two overloads, one taking a
 * BaseFragment and one a plain Context, so the same interface can be created with or without a
 * fragment. Swapping an implementation means changing only the matching method here.
 */
package mobi.prironix.driver;

import android.app.Activity;
import android.content.Context;

import mobi.prironix.common.component.SoundNotificationPlayer;
import mobi.prironix.common.component.Vibrator;
import mobi.prironix.common.component.impl.DefaultSoundNotificationPlayer;
import mobi.prironix.common.component.impl.DefaultVibrator;
import mobi.prironix.common.converter.PersistConverter;
import mobi.prironix.common.converter.impl.ChangeLogPersistConverter;
import mobi.prironix.common.ui.fragment.BaseFragment;
import mobi.prironix.driver.component.CarBrandConverter;
import mobi.prironix.driver.component.CarBrandModelFinder;
import mobi.prironix.driver.component.CitySectorMapLoader;
import mobi.prironix.driver.component.CitySectorsMapBuilder;
import mobi.prironix.driver.component.DriverLocationResolver;
import mobi.prironix.driver.component.DriverOnCityMapDrawer;
import mobi.prironix.driver.component.InCityLocationVerifier;
import mobi.prironix.driver.component.LocationTracker;
import mobi.prironix.driver.component.NetworkStateMonitorChecker;
import mobi.prironix.driver.component.ResultReportBuilder;
import mobi.prironix.driver.component.RouteOnMapBuilder;
import mobi.prironix.driver.component.WidgetBuilder;
import mobi.prironix.driver.component.impl.CustomGsonPersistConverter;
import mobi.prironix.driver.component.impl.DefaultCarBrandConverter;
import mobi.prironix.driver.component.impl.DefaultCarBrandModelFinder;
import mobi.prironix.driver.component.impl.DefaultCitySectorMapLoader;
import mobi.prironix.driver.component.impl.DefaultCitySectorsMapBuilder;
import mobi.prironix.driver.component.impl.DefaultDriverLocationResolver;
import mobi.prironix.driver.component.impl.DefaultDriverOnCityMapDrawer;
import mobi.prironix.driver.component.impl.DefaultInCityLocationVerifier;
import mobi.prironix.driver.component.impl.DefaultLocationTracker;
import mobi.prironix.driver.component.impl.DefaultNetworkStateMonitorChecker;
import mobi.prironix.driver.component.impl.DefaultResultReportBuilder;
import mobi.prironix.driver.component.impl.DefaultRouteOnMapBuilder;
import mobi.prironix.driver.component.impl.WorkStartedWidgetBuilder;

public final class ComponentFactory {

    /**
     * This method needs an Activity rather than any Context, so a converter cannot be made from
     * the application or another non-activity context.
     */
    public static CarBrandConverter createCarBrandConverter(Activity context) {
        return new DefaultCarBrandConverter(context);
    }

    public static CarBrandModelFinder createCarBrandModelFinder() {
        return new DefaultCarBrandModelFinder();
    }

    public static ResultReportBuilder createResultReportBuilder() {
        return new DefaultResultReportBuilder();
    }

    public static WidgetBuilder createWorkStartedWidgetBuilder() {
        return new WorkStartedWidgetBuilder();
    }

    /**
     * The listener is handed to the player unchanged together with the context; the factory keeps
     * no reference to either.
     */
    public static SoundNotificationPlayer createSoundNotificationPlayer(Context context, SoundNotificationPlayer.OnSoundNotificationPlayerListener l) {
        return new DefaultSoundNotificationPlayer(context, l);
    }

    public static Vibrator createVibrator(Context context) {
        return new DefaultVibrator(context);
    }

    public static LocationTracker createLocationTracker(Context context) {
        return new DefaultLocationTracker(context);
    }

    public static InCityLocationVerifier createInCityLocationVerifier(Context context) {
        return new DefaultInCityLocationVerifier(context);
    }

    /**
     * Fragment-based variant of the sector map builder; there is no Context overload for it.
     */
    public static CitySectorsMapBuilder createCitySectorsMapBuilder(BaseFragment fragment) {
        return new DefaultCitySectorsMapBuilder(fragment);
    }

    /**
     * Use this overload when the loader is tied to a fragment; the Context overload below builds
     * the same implementation class from a plain context.
     */
    public static CitySectorMapLoader createCitySectorMapLoader(BaseFragment fragment) {
        return new DefaultCitySectorMapLoader(fragment);
    }

    public static CitySectorMapLoader createCitySectorMapLoader(Context context) {
        return new DefaultCitySectorMapLoader(context);
    }

    /**
     * Same pairing as the map loader: this overload takes a fragment, and the one below takes a
     * plain Context for callers that have no fragment.
     */
    public static DriverLocationResolver createDriverLocationResolver(BaseFragment fragment) {
        return new DefaultDriverLocationResolver(fragment);
    }

    public static DriverLocationResolver createDriverLocationResolver(Context context) {
        return new DefaultDriverLocationResolver(context);
    }

    public static NetworkStateMonitorChecker createNetworkStateMonitorChecker(Context context) {
        return new DefaultNetworkStateMonitorChecker(context);
    }

    /**
     * Plain Gson converter built with the no-argument constructor.
     */
    public static PersistConverter createGsonPersistConverter() {
        return new CustomGsonPersistConverter();
    }

    /**
     * Same CustomGsonPersistConverter class; the only difference from the plain converter is the
     * true constructor argument.
     */
    public static PersistConverter createPrettyOutGsonPersistConverter() {
        return new CustomGsonPersistConverter(true);
    }

    /**
     * Returns the change-log converter from the common module rather than a driver component.
     */
    public static PersistConverter createChangeLogPersistConverter() {
        return new ChangeLogPersistConverter();
    }

    public static RouteOnMapBuilder createRouteOnMapBuilder(Context context) {
        return new DefaultRouteOnMapBuilder(context);
    }

    public static DriverOnCityMapDrawer createDriverOnCityMapDrawer(Context context) {
        return new DefaultDriverOnCityMapDrawer(context);
    }

    /**
     * Private constructor so the class serves only as a holder of static methods and is never
     * instantiated.
     */
    private ComponentFactory() {
        // no operations
    }
}
