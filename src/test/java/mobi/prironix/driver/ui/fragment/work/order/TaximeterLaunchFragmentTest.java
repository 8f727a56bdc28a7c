/*
 * Robolectric tests of the standalone taximeter with no server: RegisteredDriver helpers store a
 * signed-in driver, start work and launch MainActivity, and the work service is built by hand.
 * Taps go through click, which first advances the looper 1.1 s past the order screens' tap delay.
 * Screen changes are awaited by waitFor, which sleeps in real time because the taximeter is made
 * off the main thread. tearDown destroys the work service when one was built and releases the
 * process-wide taximeter.
 */
package mobi.prironix.driver.ui.fragment.work.order;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.ui.fragment.BaseFragment;
import mobi.prironix.driver.AppTest;
import mobi.prironix.driver.R;
import mobi.prironix.driver.RegisteredDriver;
import mobi.prironix.driver.component.Taximeter;
import mobi.prironix.driver.component.taximeter.impl.TaximeterFactory;
import mobi.prironix.driver.repository.RepositoryFactory;
import mobi.prironix.driver.service.WorkStartedForegroundService;
import mobi.prironix.driver.storage.QuickHelpLocalStore;
import mobi.prironix.driver.ui.activity.MainActivity;
import mobi.prironix.driver.ui.fragment.tool.TaximeterDescriptionFragment;
import mobi.prironix.driver.ui.fragment.work.WorkMapFragment;

import static mobi.prironix.driver.RegisteredDriver.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The standalone taximeter: launched from the work map while working, it runs a street trip
 * through the order states; a trip too short to be real can be dropped unsaved.
 */
public class TaximeterLaunchFragmentTest extends AppTest {

    private MainActivity activity;
    /**
     * Stays null in the test that never starts work, hence the check in tearDown.
     */
    private ServiceController<WorkStartedForegroundService> workService;

    @After
    public void tearDown() {
        if (workService != null) {
            workService.destroy();
        }
        TaximeterFactory.releaseTaximeter();
    }

    @Test
    public void streetTripRunsOnTheTaximeterAndAMistakenShortTripIsNotSaved() {
        openTaximeterWhileWorking();
        okInfoDialog();
        // Before any trip the launch screen shows a cost of 45.
        assertTrue(shows(view(R.id.uv_to_pay_cost), "45"));

        click(R.id.btn_launch_taximeter);
        waitFor(State6OrderWaitingClientFragment.class);
        Taximeter taximeter = TaximeterFactory.getCurrentTaximeter();
        // A taximeter started from this screen belongs to no order.
        assertFalse(taximeter.isCreatedFromOrder());
        // With no client there is no one to call, so the call button is hidden.
        assertEquals(View.GONE, view(R.id.btn_call_to_client).getVisibility());
        click(R.id.btn_continue);
        waitFor(State7OrderActiveFragment.class);
        assertEquals(activity.getString(R.string.tv_order_type_by_taximeter),
                ((TextView) view(R.id.tv_order_type)).getText().toString());

        click(R.id.btn_finish);
        waitFor(State8OrderResultFragment.class);
        // A street trip has no client to rate.
        assertEquals(View.GONE, view(R.id.btn_set_client_rating).getVisibility());
        click(R.id.btn_complete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(WorkMapFragment.class);
        assertFalse(TaximeterFactory.isTaximeterExists());
        assertFalse(RepositoryFactory.createOrderHistoryRepository(activity).contains(taximeter.getIdOrder()));
    }

    @Test
    public void taximeterLaunchesByItselfAfter30SecondsAndSaysSoOnce() {
        openTaximeterWhileWorking();
        okInfoDialog();
        // Twenty-nine seconds of looper time must not yet launch it; one more second brings the
        // total to 30 and does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertFalse(TaximeterFactory.isTaximeterExists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(State6OrderWaitingClientFragment.class);
        assertFalse(TaximeterFactory.getCurrentTaximeter().isCreatedFromOrder());
        // The notice was confirmed with its box ticked, so the store now says it is not to be
        // shown again.
        assertFalse(LocalStoreFactory.getLocalStore(QuickHelpLocalStore.class).shouldTaximeterAutoLaunchInfoDialogBeShown());
    }

    @Test
    public void withoutWorkTheTaximeterItemDescribesItAndOffersToStartWork() {
        // The driver is stored but work is never started, so the menu item shows the description
        // instead of the launch screen.
        RegisteredDriver.store(true);
        activity = RegisteredDriver.launch();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_taximeter, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getCurrentFragment() instanceof TaximeterDescriptionFragment);
        assertEquals(View.VISIBLE, view(R.id.btn_work_start).getVisibility());
    }

    /** A working driver (the work service running as after the start of work) taps the taximeter button on the map. */
    private void openTaximeterWhileWorking() {
        RegisteredDriver.store(true);
        RegisteredDriver.startWork();
        // The service is created after work starts and before the activity launches.
        workService = Robolectric.buildService(WorkStartedForegroundService.class).create();
        activity = RegisteredDriver.launch();
        assertTrue(activity.getCurrentFragment() instanceof WorkMapFragment);
        click(R.id.btn_launch_taximeter);
        assertTrue(activity.getCurrentFragment() instanceof TaximeterLaunchFragment);
    }

    /** The notice about the automatic launch; its "don't show again" box comes ticked. */
    private void okInfoDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return activity.getCurrentFragment().getView().findViewById(id);
    }

    /** Buttons of the order screens accept taps one second after they show. */
    private void click(int id) {
        // 1100 ms is just over the one-second tap delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The taximeter is made on an EventBus thread; waits for the screen in real time. */
    private void waitFor(Class<? extends BaseFragment> screen) {
        BooleanSupplier shown = () -> screen.isInstance(activity.getCurrentFragment());
        // At most 100 rounds, each sleeping 30 ms and advancing the looper 50 ms: about 3 s of
        // real time and 5 s of looper time before it gives up.
        for (int i = 0; i < 100 && !shown.getAsBoolean(); i++) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Compares exact classes, so a subclass fails, and a timeout fails with the class that was
        // shown instead.
        assertEquals(screen, activity.getCurrentFragment().getClass());
    }

}
