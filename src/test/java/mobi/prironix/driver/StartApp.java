package mobi.prironix.driver;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import mobi.prironix.driver.ui.activity.SplashActivity;
import mobi.prironix.stub.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the app's start: starts the backend stand-in, points the app at it, launches
 * the launcher activity with the manifest's application, follows the activities it starts, and
 * shows what is on screen (printed, and saved as target/screen.png). Run: mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            server.pointApp();
            server.pointPushy(RuntimeEnvironment.getApplication());

            Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Ten rounds of two seconds each give at most twenty seconds of main-looper time for
            // timers and REST answers to start the next screen.
            for (int i = 0; i < 10; i++) {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                // A round without a new start continues rather than breaks, so a start that comes
                // later, after a delay, is still followed.
                if (next == null || next.getComponent() == null) {
                    continue;
                }
                // The activity class is resolved from the intent's component name, so any screen
                // the app routes to can be built.
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
                activity = controller.setup().get();
            }

            System.out.println("Resumed activity: " + activity.getClass().getName());
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            saveScreen(root, new File("target/screen.png"));
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // Views that are not visible are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                System.out.println("  text: " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void saveScreen(View root, File file) throws Exception {
        // createBitmap rejects a zero width or height, so an unlaid-out root still yields a
        // one-pixel image instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates the target directory when it does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + file.getPath());
    }
}
