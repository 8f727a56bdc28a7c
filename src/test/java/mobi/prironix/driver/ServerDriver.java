package mobi.prironix.driver;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import mobi.prironix.common.model.location.AccountLocation;
import mobi.prironix.common.model.logic.OrderType;
import mobi.prironix.common.rest.RestService;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.storage.LocationLocalStore;
import mobi.prironix.common.storage.UnitsLocalStore;
import mobi.prironix.common.utils.GsonUtils;
import mobi.prironix.driver.model.rest.request.LoginRequest;
import mobi.prironix.driver.model.rest.request.SendRegistrationSmsRequest;
import mobi.prironix.driver.model.rest.request.SignUpRequest;
import mobi.prironix.driver.model.rest.response.LoginResponse;
import mobi.prironix.driver.rest.LocationRestService;
import mobi.prironix.driver.rest.ParamsRestService;
import mobi.prironix.driver.rest.RegistrationRestService;
import mobi.prironix.driver.storage.CarLocalStore;
import mobi.prironix.driver.storage.ContactsLocalStore;
import mobi.prironix.driver.storage.DriverLocalStore;
import mobi.prironix.driver.storage.RadiusSelectorLocalStorage;
import mobi.prironix.driver.storage.RateLocalStore;
import mobi.prironix.driver.storage.ServicesLocalStore;
import mobi.prironix.driver.service.NotificationSoundService;
import mobi.prironix.driver.service.OrderManagerService;
import mobi.prironix.driver.service.WorkStartedForegroundService;
import mobi.prironix.driver.storage.WorkLocalStore;
import mobi.prironix.driver.ui.activity.MainActivity;
import mobi.prironix.driver.ui.activity.SplashActivity;
import mobi.prironix.driver.ui.fragment.report.ReportWorkResultFragment;
import mobi.prironix.driver.ui.fragment.work.WorkMapFragment;
import mobi.prironix.stub.server.Push;
import mobi.prironix.stub.server.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A driver the stand-in server holds: signed up and logged in through the app's own registration
 * calls, then stored as LoginFragment stores a login (on top of RegisteredDriver's start screens).
 */
public final class ServerDriver {

    private static final String SIGN_UP = "{pushToken:'push-token',driver:{name:'Ivan',phone:'%s',code:'%s',viber:false},"
            + "car:{category:'taxi',class:'economical',color:'white',carCode:'skoda--octavia',"
            + "carName:'Skoda Octavia',number:'AA2017BT'},"
            + "carUsage:{price:52.99,avgFuelConsumption:8,maintenanceCost:2},carFuel:{type:'a95',station:'okko'},"
            + "rate:{rateType:'distance',minCost:45,kmInMinCost:2,minInMinCost:5,pricePerKmInCity:9,"
            + "pricePerMinInCity:2,pricePerKmOutCity:12,pricePerMinOutCity:2.5,deliveryPricePerKm:0,"
            + "deliveryPricePerMin:0,waitingPrice:2,freeWaitingTime:5},"
            + "services:{services:[{code:'wifi'},{code:'card'}]},selector:{radius:3}}";

    /** Returns the driver's id on the server; his balance is topped up by 150 first. */
    public static long register(StandInServer server) throws IOException {
        return register(server, new BigDecimal(150));
    }

    /** As above, with a top-up through the payment page of the given amount (none for zero). */
    public static long register(StandInServer server, BigDecimal topUp) throws IOException {
        RegisteredDriver.store(true);
        String phone = RegisteredDriver.PHONE;
        RegistrationRestService rest = RestService.getService(RegistrationRestService.class);
        Gson gson = GsonUtils.createCustomBuilder().create();
        rest.sendSms(new SendRegistrationSmsRequest(phone)).execute();
        long idDriver = rest.signUp(gson.fromJson(String.format(SIGN_UP, phone, server.getSmsCode(phone)),
                SignUpRequest.class)).execute().body().getIdDriver();
        if (topUp.signum() > 0) {
            server.topUpBalance(idDriver, topUp);
        }
        rest.sendSms(new SendRegistrationSmsRequest(phone)).execute();
        LoginResponse response = rest.login(new LoginRequest(phone, server.getSmsCode(phone), "push-token")).execute().body();

        LocalStoreFactory.getLocalStore(DriverLocalStore.class).updateSettings(response);
        LocalStoreFactory.getLocalStore(ContactsLocalStore.class).updateContacts(response.getPhones());
        LocalStoreFactory.getLocalStore(WorkLocalStore.class).updateBalance(response.getBalance());
        LocalStoreFactory.getLocalStore(CarLocalStore.class).updateCarSettings(response);
        LocalStoreFactory.getLocalStore(RateLocalStore.class).updateRate(response.getRate());
        LocalStoreFactory.getLocalStore(RadiusSelectorLocalStorage.class).updateSettings(response.getSelector());
        LocalStoreFactory.getLocalStore(ServicesLocalStore.class).updateServices(response);
        return response.getIdDriver();
    }

    /**
     * What the first two start steps leave behind, the resolved location and the region's units: the
     * phone-entry screen comes next.
     */
    public static void locationAndParamsStored() throws IOException {
        LocalStoreFactory.getLocalStore(LocationLocalStore.class).updateSettings(new AccountLocation(
                RestService.getService(LocationRestService.class)
                        .resolveLocation(new BigDecimal("30.5241"), new BigDecimal("50.4501")).execute().body(), "en"));
        LocalStoreFactory.getLocalStore(UnitsLocalStore.class).updateSettings(
                RestService.getService(ParamsRestService.class).locationParams().execute().body());
    }

    /**
     * Starts work as launchAndStartWork does, waits until it is active, and then, as the host's part,
     * runs the foreground service the start asked for.
     */
    public static ActivityController<MainActivity> startWorkWithService() throws InterruptedException {
        ActivityController<MainActivity> controller = launchAndStartWork();
        waitFor(LocalStoreFactory.getLocalStore(WorkLocalStore.class)::isWorkActive);
        if (startedServices().contains(WorkStartedForegroundService.class.getName())) {
            Robolectric.buildService(WorkStartedForegroundService.class).create().startCommand(0, 1);
        }
        return controller;
    }

    /**
     * A client near the working driver places a payment order (commission 20): its push is delivered,
     * the order service the push starts runs (the host's part), the driver takes the order from the
     * list and drives it through to completion, and then stops work. Returns the order's id.
     */
    public static String completePaymentOrderAndStopWork(StandInServer server, List<Push> pushes,
            ActivityController<MainActivity> controller) throws InterruptedException {
        Application application = RuntimeEnvironment.getApplication();
        String idOrder = server.createOrderNearDriver(server.getDriverId(RegisteredDriver.PHONE), OrderType.client,
                true, new BigDecimal(20), "Olena", "380671234567");
        application.sendBroadcast(pushes.remove(pushes.size() - 1).toIntent(application));
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(application).getNextStartedService();
        while (!service.getComponent().getClassName().equals(OrderManagerService.class.getName())) {
            service = shadowOf(application).getNextStartedService();
        }
        Robolectric.buildService(OrderManagerService.class, service).create().startCommand(0, 1);
        waitFor(() -> shadowOf(application).peekNextStartedActivity() != null);
        controller.newIntent(shadowOf(application).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity main = controller.get();
        ((RecyclerView) main.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[] {R.id.btn_accept, R.id.btn_left_to_client, R.id.btn_waiting_client, R.id.btn_continue,
                R.id.btn_finish, R.id.btn_complete}) {
            Object before = main.getCurrentFragment();
            main.findViewById(id).performClick();
            waitFor(() -> main.getCurrentFragment() != before);
        }
        assertTrue(main.getCurrentFragment() instanceof WorkMapFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.bt_work_stop).performClick();
        waitFor(() -> main.getCurrentFragment() instanceof ReportWorkResultFragment);
        return idOrder;
    }

    /**
     * Launches the app as a phone with satellite positioning and overlays allowed, follows it to
     * MainActivity and taps "Start work" there at a position in the city; the shift starts unless
     * the server refuses it.
     */
    public static ActivityController<MainActivity> launchAndStartWork() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                shadowOf(application).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        controller.get().findViewById(R.id.btn_work_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        feedGpsFix(50.4501, 30.5241);
        return controller;
    }

    /** A fresh satellite fix at the given place, as the device's GPS delivers it to the app. */
    public static void feedGpsFix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** Runs the main looper, while REST answers arrive on OkHttp's threads, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The services started since the last call: each one's class, and for the sound service its action. */
    public static List<String> startedServices() {
        List<String> started = new ArrayList<>();
        Application application = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(application).getNextStartedService()) != null; ) {
            boolean sound = intent.getComponent().getClassName().equals(NotificationSoundService.class.getName());
            started.add(sound ? intent.getAction() : intent.getComponent().getClassName());
        }
        return started;
    }

    private ServerDriver() {
    }
}
