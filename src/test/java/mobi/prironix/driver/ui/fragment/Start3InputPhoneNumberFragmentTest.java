package mobi.prironix.driver.ui.fragment;

import mobi.prironix.driver.AppTest;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;

import mobi.prironix.common.rest.RestService;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.driver.R;
import mobi.prironix.driver.ServerDriver;
import mobi.prironix.driver.storage.DriverLocalStore;
import mobi.prironix.driver.ui.activity.LoginActivity;
import mobi.prironix.driver.ui.activity.SignUpWizardActivity;
import mobi.prironix.driver.ui.activity.StartActivity;
import mobi.prironix.stub.server.StandInServer;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone screen asks the server whether a driver has this phone: a new phone goes on to
 * sign-up, a registered one to login, with the phone kept as the primary phone.
 */
public class Start3InputPhoneNumberFragmentTest extends AppTest {

    /**
     * The same string is typed into the form, registered on the server and compared with the
     * stored primary phone, so all three uses must match exactly.
     */
    private static final String PHONE = "380501112233";

    private StandInServer server;

    @Before
    public void setUp() throws IOException {
        // A fresh server per test, stopped in tearDown, keeps the driver registered in the test
        // from carrying over into any other test.
        server = StandInServer.start();
        server.pointApp();
        ServerDriver.locationAndParamsStored();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newPhoneGoesToSignUpAndRegisteredPhoneToLogin() throws Exception {
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);
        DriverLocalStore driverLocalStore = LocalStoreFactory.getLocalStore(DriverLocalStore.class);

        // On the first submission no driver has this phone, so the next started intent must name
        // the sign-up wizard, and the phone must already be kept as primary on this path.
        assertEquals(SignUpWizardActivity.class.getName(), submitPhone(activity, PHONE).getComponent().getClassName());
        assertEquals(PHONE, driverLocalStore.getPrimaryPhone());

        // A driver signs up with this phone (on another device), then the phone is entered again.
        post("/driver/v2.0/registration/sendSms", "{\"phone\":\"" + PHONE + "\"}");
        // The code is read back from the server after sendSms, so signUp must come after sendSms.
        // The name sent here is the one the login path is later expected to store.
        post("/driver/v2.0/registration/signUp", "{\"driver\":{\"name\":\"Ivan\",\"phone\":\"" + PHONE
                + "\",\"code\":\"" + server.getSmsCode(PHONE) + "\"}}");

        // Same activity and same phone as before: only the server's state changed, so the
        // different target comes from the server's answer.
        assertEquals(LoginActivity.class.getName(), submitPhone(activity, PHONE).getComponent().getClassName());
        assertEquals("Ivan", driverLocalStore.getAccountName());
    }

    /**
     * Returns the intent StartActivity starts after the form is sent with the consent box ticked,
     * or null if none appears within the polling window.
     */
    private static Intent submitPhone(StartActivity activity, String phone) throws InterruptedException {
        // Takes the first support fragment as the phone fragment, so the cast fails if a different
        // fragment comes first.
        View form = ((Start3InputPhoneNumberFragment) activity.getSupportFragmentManager().getFragments().get(0)).getContainer();
        ((EditText) form.findViewById(R.id.et_phone)).setText(phone);
        ((CheckBox) form.findViewById(R.id.cb_agree)).setChecked(true);
        form.findViewById(R.id.btn_action).performClick();
        // The answer arrives on OkHttp's thread and is handed to the main looper.
        Intent next = null;
        // Polls up to 100 times with 50 ms sleeps, about five seconds in all, draining the main
        // looper each round so the posted answer runs. On timeout next stays null, and the
        // caller's getComponent() then throws.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    private void post(String path, String json) throws IOException {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(server.getBaseUrl() + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build()).execute()) {
            // Any status other than 200 fails the test here, so a rejected registration step stops
            // it before the login check. The try block closes the response.
            assertEquals(200, response.code());
        }
    }
}
