/*
 * Each test opens one My settings editor through MainActivity's drawer, drives its fields and any
 * input screens it starts for a result, and saves. Tests that check persistence then log in again,
 * so the local stores hold what the server returns. openSettings builds the editor and waits for
 * its data, and followForResult and returnResult pass input screens to the editor and back as
 * Android would. save taps the action button and can wait for the editor to finish, and login
 * rebuilds LoginActivity with a fresh SMS code. setUp registers the driver, stores the server's
 * contact limit and installs a package; tearDown releases any taximeter and stops the server.
 */
package mobi.prironix.driver.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mobi.prironix.common.rest.RestService;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.ui.fragment.BaseFragment;
import mobi.prironix.common.ui.view.DataLoader;
import mobi.prironix.driver.AppTest;
import mobi.prironix.driver.R;
import mobi.prironix.driver.RegisteredDriver;
import mobi.prironix.driver.ServerDriver;
import mobi.prironix.driver.model.rest.common.PhoneItem;
import mobi.prironix.driver.model.rest.request.CheckLoginRequest;
import mobi.prironix.driver.model.rest.request.SendRegistrationSmsRequest;
import mobi.prironix.driver.rest.RegistrationRestService;
import mobi.prironix.common.model.logic.CarClass;
import mobi.prironix.driver.model.rest.request.signup.Car;
import mobi.prironix.driver.component.taximeter.impl.TaximeterFactory;
import mobi.prironix.driver.model.local.order.TaximeterOptions;
import mobi.prironix.driver.model.rest.common.RadiusSelector;
import mobi.prironix.driver.storage.CarLocalStore;
import mobi.prironix.driver.storage.RadiusSelectorLocalStorage;
import mobi.prironix.driver.storage.RateLocalStore;
import mobi.prironix.driver.storage.ServicesLocalStore;
import mobi.prironix.common.model.order.ServiceItem;
import mobi.prironix.driver.storage.ContactsLocalStore;
import mobi.prironix.driver.storage.DriverLocalStore;
import mobi.prironix.stub.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each editor of My settings saves through the server: the driver changes a value and saves, logs
 * in again, and the login brings the saved value back into the local stores. Then the limits the
 * editors keep: the server's number of extra phones, saved phones saved again but no phone given twice
 * nor the primary phone, the server's rate restrictions, and no rate change while the taximeter runs.
 */
public class SettingsChangeActivityTest extends AppTest {

    private static final String PHONE = RegisteredDriver.PHONE;

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        server.pointApp();
        ServerDriver.register(server);
        LocalStoreFactory.getLocalStore(DriverLocalStore.class).setPushToken("push-token");
        // The phone screen stores the server's limit of extra phones.
        LocalStoreFactory.getLocalStore(ContactsLocalStore.class).setMaxContacts(RestService.getService(
                RegistrationRestService.class).check(new CheckLoginRequest(PHONE, true)).execute().body().getMaxAdditionalContacts());
        // Registering this package with Robolectric's package manager makes lookups for it succeed
        // in every test.
        PackageInfo viber = new PackageInfo();
        viber.packageName = "com.viber.voip";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(viber);
    }

    @After
    public void tearDown() {
        TaximeterFactory.releaseTaximeter();
        server.stop();
    }

    @Test
    public void carWithNewModelIsSavedWithAStandardPhotoFromTheSlider() throws Exception {
        View screen = openSettings(R.id.btn_car);
        Spinner classes = screen.findViewById(R.id.sp_car_class);
        // The last class in the spinner is picked and kept, so the assert after login can compare
        // the stored class with the one chosen.
        classes.setSelection(classes.getCount() - 1);
        CarClass carClass = (CarClass) classes.getSelectedItem();
        screen.findViewById(R.id.tv_car_brand_model).performClick();
        // The brand-model picker is an activity started for a result. followForResult builds it
        // and returns the view of its fragment.
        View picker = followForResult(screen);
        ((EditText) picker.findViewById(R.id.et_text)).setText("Chev");
        ListView items = picker.findViewById(R.id.recycler_view);
        // Clicks at positions 0 and 1 make the choice whose full name the assert after login
        // expects.
        items.performItemClick(null, 0, 0);
        items.performItemClick(null, 1, 0);
        returnResult(screen, picker);
        // A new model clears the photo, so the editor goes on to the car photo.
        save(screen, false);
        // The photo step is the editor's newest fragment, which currentScreen finds.
        View photo = currentScreen(screen);
        // The slider fills asynchronously, so the test polls until its container is shown.
        ServerDriver.waitFor(() -> photo.findViewById(R.id.car_photo_slider_container).isShown());
        // Advancing the slider once picks a standard photo, and the assert expects the stored path
        // of that photo to end in .png.
        photo.findViewById(R.id.iv_next).performClick();
        save(photo, true);

        login();
        Car car = LocalStoreFactory.getLocalStore(CarLocalStore.class).getCar();
        assertEquals("Chevrolet Lacetti", car.getCarName());
        assertEquals(carClass, car.getCarClass());
        // The photo path is the failure message.
        assertTrue(car.getPhoto(), car.getPhoto().endsWith(".png"));
    }

    @Test
    public void carPhotoPickedFromTheGalleryIsCroppedUploadedAndSaved() throws Exception {
        // Read permission is granted so the editor can open the picked file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        ResolveInfo galleryApp = new ResolveInfo();
        galleryApp.activityInfo = new ActivityInfo();
        galleryApp.activityInfo.packageName = "com.example.gallery";
        galleryApp.activityInfo.name = "Gallery";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(gallery, galleryApp);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "car.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 800 x 600 bitmap is written as a PNG into the cache dir, and its file Uri is
            // returned as the picked picture.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        View screen = openSettings(R.id.btn_car_photo);
        ServerDriver.waitFor(() -> screen.findViewById(R.id.car_photo_slider_container).isShown());
        screen.findViewById(R.id.btn_new_photo).performClick();
        // The editor starts the picker for a result, and the picker's action must be GET_CONTENT.
        ShadowActivity.IntentForResult picker = shadowOf((Activity) screen.getContext()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // Delivering RESULT_OK with the file Uri as data triggers the callback the editor gets
        // from a gallery's answer.
        shadowOf((Activity) screen.getContext()).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        save(screen);

        login();
        String photo = LocalStoreFactory.getLocalStore(CarLocalStore.class).getCar().getPhoto();
        // After the upload the server stores the photo under /media/car/, and login brings that
        // path back.
        assertTrue(photo, photo.startsWith("/media/car/"));
    }

    @Test
    public void carUsageIsSavedWithTheTypedConsumption() throws Exception {
        View screen = openSettings(R.id.btn_car_usage);
        // enter opens the input screen, types the text and confirms. The assert uses equals, so
        // the stored consumption must come back as 6.50, with scale 2.
        enter(screen, R.id.tv_fuel_consumption, "6.5");
        save(screen);

        login();
        assertEquals(new BigDecimal("6.50"), LocalStoreFactory.getLocalStore(CarLocalStore.class).getCarUsage().getAvgFuelConsumption());
    }

    @Test
    public void radiusIsSavedWithAnExtraRadiusAndItsPrice() throws Exception {
        View screen = openSettings(R.id.btn_radius_selector);
        // Adding a radius opens a separate screen for a result.
        screen.findViewById(R.id.bt_add_radius_selector).performClick();
        View extra = followForResult(screen);
        Spinner radiuses = extra.findViewById(R.id.sp_select);
        // The last radius in the spinner is chosen and given the price 15.
        radiuses.setSelection(radiuses.getCount() - 1);
        ((EditText) extra.findViewById(R.id.et_cost)).setText("15");
        extra.findViewById(R.id.btn_ok).performClick();
        returnResult(screen, extra);
        save(screen);

        login();
        RadiusSelector selector = LocalStoreFactory.getLocalStore(RadiusSelectorLocalStorage.class).getRadiusSelector();
        // Exactly one extra radius must be stored, and its price must be 15 by compareTo.
        assertEquals(1, selector.getExtra().size());
        assertEquals(0, new BigDecimal("15").compareTo(selector.getExtra().get(0).getPrice()));
    }

    @Test
    public void ratesAreSavedWithTheTypedMinimumCost() throws Exception {
        View screen = openSettings(R.id.btn_rates);
        enter(screen, R.id.si_min_cost, "60");
        save(screen);

        login();
        assertEquals(0, new BigDecimal("60").compareTo(LocalStoreFactory.getLocalStore(RateLocalStore.class).getRate().getMinCost()));
    }

    @Test
    public void servicesAreSavedWithAnAddedService() throws Exception {
        View screen = openSettings(R.id.btn_services);
        ListView rows = screen.findViewById(R.id.recycler_view);
        // Rows appear only after the services load, so the test polls until there is at least one.
        ServerDriver.waitFor(() -> rows.getChildCount() > 0);
        int row = 0;
        // Finds the first service not yet checked; that row's caption is looked for after login.
        while (((CheckBox) rows.getChildAt(row).findViewById(R.id.cb_service_item)).isChecked()) {
            row++;
        }
        ((CheckBox) rows.getChildAt(row).findViewById(R.id.cb_service_item)).setChecked(true);
        String caption = ((TextView) rows.getChildAt(row).findViewById(R.id.tv_caption)).getText().toString();
        save(screen);

        login();
        List<String> saved = new ArrayList<>();
        for (ServiceItem service : LocalStoreFactory.getLocalStore(ServicesLocalStore.class).getServices()) {
            // Each stored service is mapped back to its caption through the string resource from
            // getCaption, so it can be compared with the row text.
            saved.add(RuntimeEnvironment.getApplication().getString(service.getCode().getCaption()));
        }
        assertTrue(saved + " lacks " + caption, saved.contains(caption));
        // Three services are stored in all; with the one added, two must have been checked
        // already.
        assertEquals(3, saved.size());
    }

    @Test
    public void savedExtraPhonesSaveAgainWhileAPhoneGivenTwiceOrThePrimaryIsRefused() throws Exception {
        View screen = openSettings(R.id.btn_contacts);
        View add = screen.findViewById(R.id.bt_add_contact);
        // Two taps add two phone rows, after which the add button hides: the limit stored in setUp
        // allows two extra phones.
        add.performClick();
        add.performClick();
        assertEquals(View.GONE, add.getVisibility());
        phone(screen, 0, "380931112233");
        phone(screen, 1, "380931112244");
        save(screen);
        // The saved phones come back in their rows and are saved again with a Viber change.
        screen = openSettings(R.id.btn_contacts);
        ((CheckBox) screen.findViewById(R.id.cb_primary_phone_viber)).setChecked(true);
        save(screen);

        View twice = openSettings(R.id.btn_contacts);
        phone(twice, 0, "380931112255");
        phone(twice, 1, "380931112255");
        // Both rows hold the same number, so the save must not close the editor; validation then
        // puts an error on row 0.
        save(twice, false);
        // The error is polled for, since validation may answer after the idle in save.
        ServerDriver.waitFor(() -> error(twice, 0) != null);
        // Row 1 is set to the primary phone, which is refused with the same duplicate-phone
        // message.
        phone(twice, 1, PHONE);
        save(twice, false);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.validation_duplicate_phone), error(twice, 1));
        // The refused save leaves the editor open.
        assertFalse(((Activity) twice.getContext()).isFinishing());

        login();
        assertTrue(LocalStoreFactory.getLocalStore(DriverLocalStore.class).isPrimaryPhoneUseViber());
        List<PhoneItem> contacts = LocalStoreFactory.getLocalStore(ContactsLocalStore.class).getContacts();
        // Only the two phones from the first save are stored, and row 1 still holds the second of
        // them after the re-save.
        assertEquals(2, contacts.size());
        assertEquals("380931112244", contacts.get(1).getPhone());
    }

    /**
     * Types a phone into the given row of the extra-phones container; rows follow the order in
     * which they were added.
     */
    private static void phone(View screen, int row, String phone) {
        ViewGroup rows = screen.findViewById(R.id.additional_contacts_container);
        ((EditText) rows.getChildAt(row).findViewById(R.id.et_phone)).setText(phone);
    }

    /**
     * Returns the error on the wrapper of a row's phone field, or null when that row shows no
     * error.
     */
    private static CharSequence error(View screen, int row) {
        ViewGroup rows = screen.findViewById(R.id.additional_contacts_container);
        return ((TextInputLayout) rows.getChildAt(row).findViewById(R.id.et_phone_wrapper)).getError();
    }

    @Test
    public void ratesRefuseAMinimumCostAboveTheServersLimitAndAnyChangeWhileTheTaximeterRuns() throws Exception {
        View screen = openSettings(R.id.btn_rates);
        screen.findViewById(R.id.si_min_cost).performClick();
        View input = followForResult(screen);
        ((EditText) input.findViewById(R.id.et_text)).setText("600");
        // 600 is above the server's minimum-cost limit, so confirming leaves the input screen
        // open.
        input.findViewById(R.id.btn_ok).performClick();
        assertFalse(((Activity) input.getContext()).isFinishing());

        // Creating a taximeter here makes a taximeter exist while the rate is being edited.
        TaximeterFactory.createAndGetNewTaximeterInstance(RuntimeEnvironment.getApplication(), null, new TaximeterOptions());
        ((EditText) input.findViewById(R.id.et_text)).setText("60");
        // 60 is within the limit, so this time the input screen finishes and returnResult passes
        // its value back.
        input.findViewById(R.id.btn_ok).performClick();
        returnResult(screen, input);
        // The first save shows the rate error instead of closing the editor.
        save(screen, false);
        assertTrue(shows(screen.getRootView(), R.string.error_change_rate_during_taxometer_work));
        // The second tap closes the editor, yet the stored minimum cost is 45 rather than the 60
        // typed, so the edit was not saved.
        save(screen, true);
        assertEquals(0, new BigDecimal("45").compareTo(LocalStoreFactory.getLocalStore(RateLocalStore.class).getRate().getMinCost()));
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the string resource.
     * The loop condition stops the search at views that are not groups.
     */
    private static boolean shows(View view, int textId) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(view.getContext().getString(textId))) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), textId)) {
                return true;
            }
        }
        return false;
    }

    /** Taps a field, types the text in the input screen it opens and confirms it. */
    private static void enter(View screen, int fieldId, String text) throws Exception {
        screen.findViewById(fieldId).performClick();
        View input = followForResult(screen);
        ((EditText) input.findViewById(R.id.et_text)).setText(text);
        input.findViewById(R.id.btn_ok).performClick();
        // returnResult asserts that the input screen finished before passing its result on.
        returnResult(screen, input);
    }

    /** Taps Save and waits until the editor closes after the server's answer. */
    private static void save(View screen) throws InterruptedException {
        save(screen, true);
    }

    /**
     * With closes false the wait condition is true at once, so the helper returns after one idle.
     * With closes true it polls until the activity is finishing.
     */
    private static void save(View screen, boolean closes) throws InterruptedException {
        screen.findViewById(R.id.btn_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsChangeActivity activity = (SettingsChangeActivity) screen.getContext();
        ServerDriver.waitFor(() -> !closes || activity.isFinishing());
    }

    private static View currentScreen(View screen) {
        SettingsChangeActivity activity = (SettingsChangeActivity) screen.getContext();
        // The newest fragment is the last in the manager's list, which is the step the editor has
        // moved to.
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return ((BaseFragment) fragments.get(fragments.size() - 1)).getContainer();
    }

    /** The screen the editor started for a result. */
    private static View followForResult(View screen) throws ClassNotFoundException {
        // Takes the next activity the editor started for a result and builds that class, found by
        // name, from its intent.
        ShadowActivity.IntentForResult started = shadowOf((Activity) screen.getContext()).getNextStartedActivityForResult();
        Activity activity = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                .asSubclass(Activity.class), started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The start record is kept on the new window's decor view so returnResult can recover the
        // request intent later.
        activity.getWindow().getDecorView().setTag(started);
        // The first fragment's container is the view the tests drive.
        return ((BaseFragment) ((FragmentActivity) activity).getSupportFragmentManager().getFragments().get(0)).getContainer();
    }

    /** Hands the finished screen's result back to the editor, as Android does. */
    private static void returnResult(View screen, View from) {
        Activity activity = (Activity) from.getContext();
        // The input screen must have finished itself; otherwise no result is due.
        assertTrue(activity.isFinishing());
        ShadowActivity.IntentForResult started = (ShadowActivity.IntentForResult) activity.getWindow().getDecorView().getTag();
        // The result code and intent the input screen set are delivered against the original
        // request intent. The looper is then idled so the editor handles them.
        shadowOf((Activity) screen.getContext()).receiveResult(started.intent, shadowOf(activity).getResultCode(),
                shadowOf(activity).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The login screen with the code texted to the phone, up to the work screen it starts. */
    private void login() throws Exception {
        // A new SMS is requested so the server holds a current code for PHONE, which is passed to
        // LoginActivity under the extra named a.
        RestService.getService(RegistrationRestService.class).sendSms(new SendRegistrationSmsRequest(PHONE)).execute();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("a", server.getSmsCode(PHONE));
        Robolectric.buildActivity(LoginActivity.class, intent).setup();
        // A one-element array lets the lambda keep the intent it finds, since captured locals must
        // be effectively final.
        Intent[] main = new Intent[1];
        // Polls until a MainActivity start is recorded. nextActivity consumes other recorded
        // starts as it searches.
        ServerDriver.waitFor(() -> main[0] != null || (main[0] = nextActivity(MainActivity.class)) != null);
    }

    /** Drawer → My settings → the given button: the editor's view in the settings screen it starts. */
    private static View openSettings(int buttonId) throws InterruptedException {
        // A new MainActivity is built on each call, and My settings is selected by its drawer id.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_my_settings, 0);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(buttonId).performClick();
        // The editor activity is built from the intent the button started, found among the
        // recorded starts.
        SettingsChangeActivity activity = Robolectric.buildActivity(SettingsChangeActivity.class,
                nextActivity(SettingsChangeActivity.class)).setup().get();
        // One second of simulated time lets delayed main-thread work from setup run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View container = ((BaseFragment) activity.getSupportFragmentManager().getFragments().get(0)).getContainer();
        // The editor's data comes from the server on OkHttp's threads.
        DataLoader loader = activity.findViewById(R.id.data_loader);
        ServerDriver.waitFor(() -> !loader.isProgress());
        return container;
    }

    private static Intent nextActivity(Class<?> cls) {
        // Each getNextStartedActivity call removes the intent it returns, so starts of other
        // classes skipped here are dropped. The loop ends with null once none are left.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                return next;
            }
        }
        return null;
    }
}
