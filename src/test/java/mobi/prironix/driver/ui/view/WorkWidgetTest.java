/*
 * Robolectric tests of the floating work widget. startWork grants overlay permission, sets the
 * widget setting, starts work, launches MainActivity and then creates the work service by hand.
 * overlays finds the widget among the window manager's views. Pausing the activity lets the widget
 * show; tapping it hides it, shows a toast and starts MainActivity. Each test calls startWork, so
 * tearDown always has a service to destroy.
 */
package mobi.prironix.driver.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.driver.AppTest;
import mobi.prironix.driver.R;
import mobi.prironix.driver.RegisteredDriver;
import mobi.prironix.driver.service.WorkStartedForegroundService;
import mobi.prironix.driver.storage.ApplicationSettingsLocalStore;
import mobi.prironix.driver.ui.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The floating work widget: with overlay permission and the setting on, working puts it over
 * other apps; it hides while the app is in front, and a tap brings the work area back.
 */
public class WorkWidgetTest extends AppTest {

    private ServiceController<WorkStartedForegroundService> workService;

    @After
    public void tearDown() {
        workService.destroy();
    }

    @Test
    public void widgetShowsOutsideTheAppAndATapOpensTheWorkArea() {
        ActivityController<MainActivity> main = startWork(true);
        List<View> overlays = overlays();
        // Exactly one widget is added, even though the activity's windows are also held by the
        // window manager.
        assertEquals(1, overlays.size());
        WorkWidget widget = (WorkWidget) overlays.get(0);
        // Hidden while the activity is in front.
        assertEquals(View.GONE, widget.getVisibility());

        main.pause();
        // The widget shows only after the pause has been followed by 500 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, widget.getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.map_container).getVisibility());

        widget.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, widget.getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.open_application_timeout_by_widget_click, "5"),
                ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A tap asks for MainActivity to be started again.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void widgetSwitchedOffInTheSettingsIsNotShown() {
        startWork(false);
        assertTrue(overlays().isEmpty());
    }

    /** A working driver who allowed overlays; the work service runs as it does after the start of work. */
    private ActivityController<MainActivity> startWork(boolean widgetEnabled) {
        // Without overlay permission the widget cannot be added, so it is granted before anything
        // starts.
        ShadowSettings.setCanDrawOverlays(true);
        RegisteredDriver.store(true);
        // Must be set before work starts and the service is created, since the setting decides
        // whether a widget is added.
        LocalStoreFactory.getLocalStore(ApplicationSettingsLocalStore.class).setWorkingWidgetEnabled(widgetEnabled);
        RegisteredDriver.startWork();
        ActivityController<MainActivity> main = RegisteredDriver.launchController();
        // Created after the activity, unlike the taximeter tests, so the activity is already
        // running when the service adds its widget.
        workService = Robolectric.buildService(WorkStartedForegroundService.class).create();
        return main;
    }

    /** Widgets among the windows the system's window manager holds (the activities' are there too). */
    private static List<View> overlays() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Copied into a new list so that removeIf leaves the shadow's own list untouched.
        List<View> widgets = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews());
        // Keeps only WorkWidget views, dropping the activities' windows.
        widgets.removeIf(view -> !(view instanceof WorkWidget));
        return widgets;
    }
}
