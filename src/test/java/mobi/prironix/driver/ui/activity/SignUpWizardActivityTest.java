package mobi.prironix.driver.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import mobi.prironix.common.rest.RestService;
import mobi.prironix.common.service.PushRegistrationService;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.ui.view.DataLoader;
import mobi.prironix.driver.AppTest;
import mobi.prironix.driver.R;
import mobi.prironix.driver.RegisteredDriver;
import mobi.prironix.driver.ServerDriver;
import mobi.prironix.driver.model.rest.common.PhoneItem;
import mobi.prironix.driver.model.rest.request.signup.Driver;
import mobi.prironix.driver.storage.CarLocalStore;
import mobi.prironix.driver.storage.DriverLocalStore;
import mobi.prironix.stub.server.Push;
import mobi.prironix.stub.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A new driver goes from the phone-entry screen through the sign-up wizard's steps, the review and
 * the phone verification to the work screen, against the backend stand-in; and what the server's
 * refusals of the sign-up lead to.
 */
public class SignUpWizardActivityTest extends AppTest {

    private static final String PHONE = "380671234567";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Push> pushes = new ArrayList<>();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        server.pointApp();
        server.pointPushy(app);
        server.setPushListener(pushes::add);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Another driver signs up elsewhere; this device is then left as a new one at phone entry. */
    private long otherDriverOnServer() throws Exception {
        long id = ServerDriver.register(server);
        pushes.clear();
        LocalStoreFactory.clearAllLocalStores();
        server.pointApp();
        return id;
    }

    @Test
    public void newDriverSignsUpFromPhoneEntryToWorkScreen() throws Exception {
        long inviter = otherDriverOnServer();
        ServerDriver.locationAndParamsStored();
        // The Play Store hands over the install referrer: the inviting driver's id.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", String.valueOf(inviter)));

        Activity start = Robolectric.setupActivity(StartActivity.class);
        ((EditText) start.findViewById(R.id.et_phone)).setText(PHONE);
        ((CheckBox) start.findViewById(R.id.cb_agree)).setChecked(true);
        click(start);
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        ActivityController<SignUpWizardActivity> controller =
                Robolectric.buildActivity(SignUpWizardActivity.class, shadowOf(start).getNextStartedActivity()).setup();
        SignUpWizardActivity wizard = controller.get();
        idle();

        ((EditText) wizard.findViewById(R.id.et_name)).setText("Petro");
        next(wizard);
        // Car data: the make and the plate are typed in the input screens the form opens.
        wizard.findViewById(R.id.tv_car_brand_model).performClick();
        input(wizard, "Skoda Octavia");
        wizard.findViewById(R.id.tv_car_number).performClick();
        input(wizard, "AA1234BC");
        // Car data, then photo, costs, radius and rates as the server proposes them.
        for (int step = SignUpWizardActivity.STEP_2_CAR_DATA; step < SignUpWizardActivity.STEP_7_SERVICES; step++) {
            next(wizard);
        }
        // A rotation on the services step keeps the request and the step's form.
        controller.recreate();
        wizard = controller.get();
        idle();
        next(wizard);
        assertTrue(texts(wizard).contains("AA1234BC"));

        // The review's edit link leads back to the step, which leads on again.
        wizard.findViewById(R.id.tv_change_personal_data).performClick();
        idle();
        assertEquals("Petro", ((EditText) wizard.findViewById(R.id.et_name)).getText().toString());
        for (int step = SignUpWizardActivity.STEP_1_PERSONAL_DATA; step <= SignUpWizardActivity.STEP_8_RESUME; step++) {
            next(wizard);
        }

        // Verify: the code the stand-in texted is typed; the push token is fetched first.
        openWork(verify(wizard, PHONE));
        DriverLocalStore driver = LocalStoreFactory.getLocalStore(DriverLocalStore.class);
        assertEquals(server.getDriverId(PHONE).longValue(), driver.getIdAccount());
        assertEquals("AA1234BC", LocalStoreFactory.getLocalStore(CarLocalStore.class).getCar().getNumber());
        // The referrer went with the sign-up: the inviter got the bonus.
        assertEquals("invite_bonus", pushes.get(0).getType());
        // The push token went with it too: the server's pushes reach this device.
        server.topUpBalance(driver.getIdAccount(), BigDecimal.TEN);
        assertEquals(driver.getPushToken(), pushes.get(1).getPushToken());
    }

    @Test
    public void backGoesStepByStepAndLeavesFromTheFirst() throws Exception {
        ServerDriver.locationAndParamsStored();
        LocalStoreFactory.getLocalStore(DriverLocalStore.class).setPrimaryPhone(PHONE);
        SignUpWizardActivity wizard = Robolectric.buildActivity(SignUpWizardActivity.class).setup().get();
        idle();
        ((EditText) wizard.findViewById(R.id.et_name)).setText("Petro");
        next(wizard);

        wizard.onBackPressed();
        idle();
        assertTrue(wizard.findViewById(R.id.et_name).isShown());
        assertFalse(wizard.isFinishing());
        wizard.onBackPressed();
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void phoneRegisteredMeanwhileSwitchesToLoginWithTheCode() throws Exception {
        otherDriverOnServer();
        ServerDriver.locationAndParamsStored();
        SignUpWizardActivity wizard = wizardAtVerify(RegisteredDriver.PHONE, new ArrayList<>());

        Intent login = verify(wizard, RegisteredDriver.PHONE);
        // Login takes the same code and sends it by itself.
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        Robolectric.buildActivity(LoginActivity.class, login).setup();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        openWork(shadowOf(app).getNextStartedActivity());
        assertEquals(server.getDriverId(RegisteredDriver.PHONE).longValue(),
                LocalStoreFactory.getLocalStore(DriverLocalStore.class).getIdAccount());
    }

    @Test
    public void extraPhoneOfAnotherDriverIsShownAsDuplicate() throws Exception {
        otherDriverOnServer();
        ServerDriver.locationAndParamsStored();
        PhoneItem extra = new PhoneItem();
        extra.setPhone(RegisteredDriver.PHONE);
        SignUpWizardActivity wizard = wizardAtVerify(PHONE, Collections.singletonList(extra));

        ((EditText) wizard.findViewById(R.id.et_code)).setText(server.getSmsCode(PHONE));
        click(wizard);
        registerPush();
        waitFor(() -> texts(wizard).contains("The phone belongs to another driver"));
    }

    /**
     * The wizard with the earlier steps' driver data filled in, opened at the verification step
     * (which sends the SMS).
     */
    private SignUpWizardActivity wizardAtVerify(String phone, List<PhoneItem> extra)
            throws InterruptedException {
        LocalStoreFactory.getLocalStore(DriverLocalStore.class).setPrimaryPhone(phone);
        SignUpWizardActivity wizard = Robolectric.buildActivity(SignUpWizardActivity.class).setup().get();
        idle();
        Driver driver = new Driver();
        driver.setName("Petro");
        driver.setPhone(phone);
        driver.setPhones(extra);
        wizard.getCurrentSignUpRequest().setDriver(driver);
        wizard.gotoStep(SignUpWizardActivity.STEP_9_VERIFY_PHONE);
        waitFor(() -> server.getSmsCode(phone) != null && actionButton(wizard) != null);
        return wizard;
    }

    /** Types the texted code and lets the push registration run; returns the screen sign-up opens. */
    private Intent verify(Activity wizard, String phone) throws Exception {
        waitFor(() -> server.getSmsCode(phone) != null && actionButton(wizard) != null);
        ((EditText) wizard.findViewById(R.id.et_code)).setText(server.getSmsCode(phone));
        click(wizard);
        registerPush();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private static void openWork(Intent work) {
        assertEquals(MainActivity.class.getName(), work.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, work).setup();
        idle();
    }

    /** The waiting screen started the registration service, which the host runs here. */
    static void registerPush() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(PushRegistrationService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(PushRegistrationService.class, service).create().startCommand(0, 1);
    }

    /** Clicks the shown form's action button and waits until the next form is shown and loaded. */
    private static void next(Activity activity) throws InterruptedException {
        View button = click(activity);
        waitFor(() -> actionButton(activity) != null && actionButton(activity) != button);
    }

    static View click(Activity activity) {
        View button = actionButton(activity);
        assertNotNull(button);
        button.performClick();
        idle();
        return button;
    }

    /** The form's action button on screen; the data loader's error screen has one of the same id. */
    static View actionButton(Activity activity) {
        for (View view : activity.getWindow().getDecorView().getTouchables()) {
            if (view.getId() == R.id.btn_action && view.isShown()
                    && !(((View) view.getParent()).getParent() instanceof DataLoader)) {
                return view;
            }
        }
        return null;
    }

    /** Types the value into the input screen the host opened for a result and hands it back. */
    private static void input(Activity host, String value) {
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(host).getNextStartedActivity();
        Activity input = Robolectric.buildActivity(InputValueActivity.class, request).setup().get();
        ((EditText) input.findViewById(R.id.et_text)).setText(value);
        View ok = input.findViewById(R.id.btn_ok);
        (ok != null ? ok : input.findViewById(R.id.btn_action)).performClick();
        idle();
        shadowOf(host).receiveResult(request, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        idle();
    }

    private static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Lets OkHttp's and the registration's threads hand their results to the main looper. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue(condition.getAsBoolean());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
