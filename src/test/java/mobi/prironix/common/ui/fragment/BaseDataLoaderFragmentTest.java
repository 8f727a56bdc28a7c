package mobi.prironix.common.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import mobi.prironix.common.rest.CallbackBuilder;
import mobi.prironix.common.rest.RestService;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.ui.view.DataLoader;
import mobi.prironix.driver.AppTest;
import mobi.prironix.driver.R;
import mobi.prironix.driver.RegisteredDriver;
import mobi.prironix.driver.ServerDriver;
import mobi.prironix.driver.model.local.NavigationDrawerItem;
import mobi.prironix.driver.rest.CommunicationRestService;
import mobi.prironix.driver.storage.DriverLocalStore;
import mobi.prironix.driver.ui.activity.MainActivity;
import mobi.prironix.driver.ui.activity.SplashActivity;
import mobi.prironix.driver.ui.activity.StartActivity;
import mobi.prironix.driver.ui.fragment.communication.ServiceMessagesFragment.DriverUpdateDescriptionItemsResponseEvent;
import mobi.prironix.stub.server.StandInServer;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static mobi.prironix.driver.ServerDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The full-screen answers to a blocked account, an outdated app, an account taken over by another
 * device, an unsupported area or region, the request limit and a server being upgraded, each with
 * its way out; the states the stand-in can be brought into are answered by it.
 */
public class BaseDataLoaderFragmentTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private StandInServer outdated;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        server.pointApp();
        // The same backend, where this app's version is below the least one supported.
        File data = File.createTempFile("city", ".json");
        data.deleteOnExit();
        Files.write(data.toPath(), new String(Files.readAllBytes(new File("stubs/server/mobi/prironix/stub/server/city.json")
                .toPath()), StandardCharsets.UTF_8).replace("\"minVersion\": 1", "\"minVersion\": 1000").getBytes(StandardCharsets.UTF_8));
        outdated = StandInServer.start(data);
    }

    @After
    public void tearDown() {
        server.stop();
        outdated.stop();
    }

    @Test
    public void blockedOutdatedAndUnsupportedStatesShowTheirScreens() throws Exception {
        // 423: an account marked locked is stopped at launch and sent to support.
        app.getSharedPreferences("store", Context.MODE_PRIVATE).edit().putBoolean("locked", true).commit();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        tap(splash, R.string.error_account_blocked_message, R.string.btn_to_support);
        assertEquals("http://ride-service.example/support/common", shadowOf(app).getNextStartedActivity().getDataString());
        app.getSharedPreferences("store", Context.MODE_PRIVATE).edit().remove("locked").commit();

        // 450: the place found by satellite is outside the served country; the driver may become a partner.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        idle();
        ServerDriver.feedGpsFix(48.8566, 2.3522);
        waitFor(() -> message(start) != null);
        tap(start, R.string.error_area_not_supported, R.string.btn_become_partner);
        assertEquals("http://ride-service.example/finances", shadowOf(app).getNextStartedActivity().getDataString());

        // 426: the server no longer supports this version; the store page is opened for the update.
        ServerDriver.register(server);
        outdated.pointApp();
        tap(serviceMessages(), R.string.error_update_needed_message, R.string.btn_refresh);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        server.pointApp();

        // Statuses the stand-in never answers (a gateway's): 501 leads to support, 429 and 503 retry the request.
        Activity messages = serviceMessages();
        answer(501);
        tap(messages, R.string.error_feature_not_available, R.string.btn_to_support);
        assertEquals("http://ride-service.example/support/common", shadowOf(app).getNextStartedActivity().getDataString());
        RecyclerView list = messages.findViewById(R.id.recycler_view);
        for (int status : new int[]{429, 503}) {
            Object shown = list.getAdapter();
            answer(status);
            tap(messages, status == 429 ? R.string.error_limit_reached : R.string.error_server_unavailable, R.string.btn_try_again);
            waitFor(() -> message(messages) == null && list.getAdapter() != shown);
        }

        // 409: the account was opened on another device; this one is cleared and starts over.
        post("/driver/v2.0/registration/sendSms", "{\"phone\":\"" + RegisteredDriver.PHONE + "\"}");
        post("/driver/v2.0/registration/login", "{\"phone\":\"" + RegisteredDriver.PHONE + "\",\"code\":\""
                + server.getSmsCode(RegisteredDriver.PHONE) + "\",\"pushToken\":\"other\"}");
        tap(serviceMessages(), R.string.error_setting_device_conflict, R.string.btn_relogin);
        assertEquals(StartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(LocalStoreFactory.getLocalStore(DriverLocalStore.class).isAccountRegistered());
    }

    /** The service messages screen, which loads from the server as it opens. */
    private Activity serviceMessages() throws InterruptedException {
        MainActivity.startNewTask(app, NavigationDrawerItem.service_message);
        Activity activity = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> message(activity) != null || list.getAdapter() != null);
        return activity;
    }

    /** An answer with this status to the service messages request, as the app's callback posts it. */
    private static void answer(int status) {
        DriverUpdateDescriptionItemsResponseEvent event = new DriverUpdateDescriptionItemsResponseEvent();
        event.setStatusCode(status);
        event.setErrorBody("{}");
        event.setTryAgainData(RestService.getService(CommunicationRestService.class).getUpdateDescriptions(),
                CallbackBuilder.buildCallback(DriverUpdateDescriptionItemsResponseEvent.class));
        EventBus.getDefault().post(event);
        idle();
    }

    /** Checks the error screen's message and button, and taps the button. */
    private void tap(Activity activity, int messageRes, int buttonRes) {
        assertTrue(message(activity).getText().toString().startsWith(app.getString(messageRes).split("%")[0]));
        TextView button = ((View) message(activity).getParent()).findViewById(R.id.btn_action);
        assertEquals(app.getString(buttonRes), button.getText().toString());
        button.performClick();
        idle();
    }

    /** The message of the error screen on show, if any. */
    private static TextView message(Activity activity) {
        return find(activity.getWindow().getDecorView());
    }

    private static TextView find(View view) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof DataLoader && ((DataLoader) view).findViewById(R.id.iv_error).isShown()) {
            return view.findViewById(R.id.tv_message);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Another device of the same driver talks to the server. */
    private void post(String path, String json) throws Exception {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(server.getBaseUrl() + path)
                .header("Token", "another-device")
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build()).execute()) {
            assertEquals(200, response.code());
        }
    }
}
