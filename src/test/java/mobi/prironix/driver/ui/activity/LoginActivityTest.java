/*
 * Walks the login flow screen by screen. StartActivity takes the phone and the agreement,
 * LoginActivity is built from the intent it starts, a wrong code is entered first, then the code
 * the server issued, and MainActivity is built from the intent that follows. Activities are built
 * by hand from recorded intents, because Robolectric only records the starts. waitFor polls
 * conditions that network replies on other threads make true. The asserts compare the local stores
 * with the server's record and check that the server's next push carries the stored push token.
 */
package mobi.prironix.driver.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import mobi.prironix.common.rest.RestService;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.driver.AppTest;
import mobi.prironix.driver.R;
import mobi.prironix.driver.RegisteredDriver;
import mobi.prironix.driver.ServerDriver;
import mobi.prironix.driver.storage.CarLocalStore;
import mobi.prironix.driver.storage.DriverLocalStore;
import mobi.prironix.stub.server.Push;
import mobi.prironix.stub.server.StandInServer;

import static mobi.prironix.driver.ui.activity.SignUpWizardActivityTest.actionButton;
import static mobi.prironix.driver.ui.activity.SignUpWizardActivityTest.click;
import static mobi.prironix.driver.ui.activity.SignUpWizardActivityTest.registerPush;
import static mobi.prironix.driver.ui.activity.SignUpWizardActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A registered driver on a new device goes from the phone-entry screen through the SMS-code login
 * to the work screen, against the backend stand-in; a wrong code is answered under the code field.
 */
public class LoginActivityTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Push> pushes = new ArrayList<>();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        server.pointApp();
        server.pointPushy(app);
        server.setPushListener(pushes::add);
        // Signed up on another device; this one has been through the location and params steps.
        ServerDriver.register(server);
        // Clearing every local store after registration leaves this device as one that has never
        // logged in, while the server keeps the account.
        LocalStoreFactory.clearAllLocalStores();
        server.pointApp();
        ServerDriver.locationAndParamsStored();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registeredDriverLogsInFromPhoneEntryToWorkScreen() throws Exception {
        Activity start = Robolectric.setupActivity(StartActivity.class);
        ((EditText) start.findViewById(R.id.et_phone)).setText(RegisteredDriver.PHONE);
        ((CheckBox) start.findViewById(R.id.cb_agree)).setChecked(true);
        click(start);
        // The phone check is answered over the network, so the test polls until StartActivity has
        // started its next screen.
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        Activity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(start).getNextStartedActivity())
                .setup().get();
        // Two things must both hold before typing: the server has issued a code for the phone, and
        // actionButton finds a button on the login screen.
        waitFor(() -> server.getSmsCode(RegisteredDriver.PHONE) != null && actionButton(login) != null);
        String code = server.getSmsCode(RegisteredDriver.PHONE);
        // The same field takes the wrong code and then the right one. The wrong code is 0000, or
        // 1111 when the server's code is 0000, so it never matches the real one.
        EditText etCode = login.findViewById(R.id.et_code);

        // A wrong code: the server's answer is shown under the field (after the push token is fetched).
        etCode.setText(code.equals("0000") ? "1111" : "0000");
        click(login);
        registerPush();
        TextInputLayout wrapper = login.findViewById(R.id.et_code_wrapper);
        // The exact English error text is compared, so this line depends on the default-locale
        // strings.
        waitFor(() -> "The confirmation code is wrong".equals(String.valueOf(wrapper.getError())));

        etCode.setText(code);
        click(login);
        // Polls until some activity start is recorded, then takes that intent as the work
        // screen's.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent work = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), work.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, work).setup();

        DriverLocalStore driver = LocalStoreFactory.getLocalStore(DriverLocalStore.class);
        // The account id stored at login must equal the id the server holds for this phone.
        assertEquals(server.getDriverId(RegisteredDriver.PHONE).longValue(), driver.getIdAccount());
        assertEquals("AA2017BT", LocalStoreFactory.getLocalStore(CarLocalStore.class).getCar().getNumber());
        // The push token went with the login: the server's pushes reach this device.
        server.topUpBalance(driver.getIdAccount(), BigDecimal.TEN);
        assertEquals(driver.getPushToken(), pushes.get(pushes.size() - 1).getPushToken());
    }
}
