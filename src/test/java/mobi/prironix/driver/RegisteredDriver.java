/*
 * Builds a logged-in driver's local state with no network and then drives the app's screens from
 * it under Robolectric. store fills the location, units, driver, contacts, balance, car, rate,
 * radius and services stores from fixed JSON answers, and startWork adds an open work session on
 * top of that. launchController runs SplashActivity and hands the activity it starts to a
 * MainActivity, and openSettings goes on from there into one settings screen. All state goes
 * through LocalStoreFactory, so the launch helpers see whatever store and startWork left behind.
 * shows is a view-tree search that the screen tests use on the result.
 */
package mobi.prironix.driver;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import org.joda.time.Duration;
import org.joda.time.Instant;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import mobi.prironix.common.model.location.AccountLocation;
import mobi.prironix.common.model.rest.common.LocationParamsResponse;
import mobi.prironix.common.model.rest.common.LocationResolveResponse;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.storage.LocationLocalStore;
import mobi.prironix.common.storage.UnitsLocalStore;
import mobi.prironix.common.utils.DateTimeUtils;
import mobi.prironix.common.utils.GsonUtils;
import mobi.prironix.driver.model.rest.response.LoginResponse;
import mobi.prironix.driver.model.rest.response.work.WorkStartResponse;
import mobi.prironix.driver.storage.CarLocalStore;
import mobi.prironix.driver.storage.ContactsLocalStore;
import mobi.prironix.driver.storage.DriverLocalStore;
import mobi.prironix.driver.storage.PartnersLocalStore;
import mobi.prironix.driver.storage.QuickHelpLocalStore;
import mobi.prironix.driver.storage.RadiusSelectorLocalStorage;
import mobi.prironix.driver.storage.RateLocalStore;
import mobi.prironix.driver.storage.ServicesLocalStore;
import mobi.prironix.driver.storage.WorkLocalStore;
import mobi.prironix.driver.ui.activity.MainActivity;
import mobi.prironix.driver.ui.activity.SettingsChangeActivity;
import mobi.prironix.driver.ui.activity.SplashActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * A driver who went through the start screens and logged in, without a server: the answers are
 * parsed with the app's REST Gson and stored as Start1/Start2/Start3 and LoginFragment store them.
 */
public final class RegisteredDriver {

    public static final String PHONE = "380501112233";

    /**
     * Gson's fromJson on a String reads leniently, which is why these answers can use unquoted
     * keys and single quotes; the coordinates match those in the login answer.
     */
    private static final String LOCATION = "{lat:50.4501,lng:30.5241,country:{id:'UA',name:'Ukraine'},"
            + "city:{id:'UA-KYIV',name:'Kyiv'}}";
    private static final String PARAMS = "{currency:{national:'UAH',payment:'UAH'},"
            + "units:{distance:'KM',fuelConsumption:'L_100_KM'}}";
    /**
     * One answer carries every part of the profile; store() hands each part, or the whole
     * response, to its own store.
     */
    private static final String LOGIN = "{idDriver:7,name:'Ivan',viber:false,phones:[],"
            + "balance:{balance:150,dailyPayment:50,minBalance:0},"
            + "car:{category:'taxi',class:'economical',color:'white',carCode:'skoda--octavia',"
            + "carName:'Skoda Octavia',number:'AA2017BT'},"
            + "carUsage:{price:52.99,avgFuelConsumption:8,maintenanceCost:2},carFuel:{type:'a95',station:'okko'},"
            + "rate:{rateType:'distance',minCost:45,kmInMinCost:2,minInMinCost:5,pricePerKmInCity:9,"
            + "pricePerMinInCity:2,pricePerKmOutCity:12,pricePerMinOutCity:2.5,deliveryPricePerKm:0,"
            + "deliveryPricePerMin:0,waitingPrice:2,freeWaitingTime:5,"
            + "badWeatherPriceChange:{vector:'surcharge',value:20,type:'percent'},"
            + "celebrationPriceChange:{vector:'surcharge',value:10,type:'fixed'}},"
            + "services:{services:[{code:'conditioner',priceChange:{vector:'surcharge',value:10,type:'fixed'}},"
            + "{code:'wifi'}]},selector:{radius:3},lng:30.5241,lat:50.4501}";

    /** Stores the registered state; the welcome screen stays due unless {@code welcomeSeen}. */
    public static void store(boolean welcomeSeen) {
        // The app's custom builder is used rather than a plain Gson, so the type adapters of the
        // REST layer apply to these answers too.
        Gson gson = GsonUtils.createCustomBuilder().create();
        // Location goes in first, with "en" as the account language; startWork later reads this
        // AccountLocation back for the session.
        LocalStoreFactory.getLocalStore(LocationLocalStore.class).updateSettings(
                new AccountLocation(gson.fromJson(LOCATION, LocationResolveResponse.class), "en"));
        LocalStoreFactory.getLocalStore(UnitsLocalStore.class).updateSettings(
                gson.fromJson(PARAMS, LocationParamsResponse.class));
        DriverLocalStore driverLocalStore = LocalStoreFactory.getLocalStore(DriverLocalStore.class);
        driverLocalStore.setPrimaryPhone(PHONE);

        LoginResponse response = gson.fromJson(LOGIN, LoginResponse.class);
        // The store updates below follow the same order ServerDriver.register uses after a real
        // login, so both helpers leave the same shape of state.
        driverLocalStore.updateSettings(response);
        LocalStoreFactory.getLocalStore(ContactsLocalStore.class).updateContacts(response.getPhones());
        LocalStoreFactory.getLocalStore(WorkLocalStore.class).updateBalance(response.getBalance());
        LocalStoreFactory.getLocalStore(CarLocalStore.class).updateCarSettings(response);
        LocalStoreFactory.getLocalStore(RateLocalStore.class).updateRate(response.getRate());
        LocalStoreFactory.getLocalStore(RadiusSelectorLocalStorage.class).updateSettings(response.getSelector());
        LocalStoreFactory.getLocalStore(ServicesLocalStore.class).updateServices(response);
        // With false the quick-help store is left as a fresh login leaves it, so the welcome
        // screen is still due on launch.
        if (welcomeSeen) {
            LocalStoreFactory.getLocalStore(QuickHelpLocalStore.class).dontWelcomeScreenShowAgain();
        }
    }

    /**
     * Stores an open work session as WorkMapFragment stores a successful PUT work/start, with
     * the location permission its pre-checks obtained; the test starts WorkStartedForegroundService
     * itself where it needs it.
     */
    public static void startWork() {
        // The session is stored directly rather than through the screen's pre-checks, so the
        // permission they would have obtained is granted here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The end is set a day ahead, so the session has not yet expired when it is checked; the
        // ISO-8601 string is spliced into endSession.
        String end = DateTimeUtils.toISO8601String(Instant.now().plus(Duration.standardHours(24)));
        WorkStartResponse response = GsonUtils.createCustomBuilder().create().fromJson("{endSession:'" + end
                + "',newSession:true,workTime:0,balance:{balance:150,dailyPayment:50,minBalance:0}}", WorkStartResponse.class);
        // The start time is the current time in seconds, and the location is the one store()
        // saved, so store must run first.
        LocalStoreFactory.getLocalStore(WorkLocalStore.class).setWorkStarted(response, DateTimeUtils.nowInSeconds(),
                LocalStoreFactory.getLocalStore(LocationLocalStore.class).getAccountLocation());
        LocalStoreFactory.getLocalStore(PartnersLocalStore.class).clearAll();
    }

    /** Launches the launcher activity and follows it to the MainActivity it routes to. */
    public static MainActivity launch() {
        return launchController().get();
    }

    /** As {@link #launch()}, for tests that move the MainActivity through its lifecycle. */
    public static ActivityController<MainActivity> launchController() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Idling the main looper lets the splash's posted routing work run before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records started activities instead of launching them, so the splash's intent
        // is taken from the shadow application and passed on to keep its extras.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Launches the app and goes Drawer → My settings → the given item's screen. */
    public static SettingsChangeActivity openSettings(int item) {
        // Storing with the welcome flag set keeps the welcome screen from appearing on this
        // launch.
        store(true);
        MainActivity main = launch();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_my_settings, 0);
        // The drawer's action runs a fragment change; idling lets it finish before
        // getCurrentFragment is read.
        shadowOf(Looper.getMainLooper()).idle();
        // item is a view id in the settings fragment; its click starts SettingsChangeActivity,
        // which is recorded on the shadow of main and built on the next lines.
        main.getCurrentFragment().getView().findViewById(item).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SettingsChangeActivity.class, next).setup().get();
    }

    /** Whether the text is shown in this view or one inside it. */
    public static boolean shows(View view, String text) {
        // The match is on the whole text, so for example "Kyiv" does not match "Kyiv, Ukraine";
        // visibility is not checked, so hidden views count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // Depth-first search that returns on the first matching descendant.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only static helpers, so there are no instances.
     */
    private RegisteredDriver() {
    }
}
