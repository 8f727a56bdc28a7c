/*
 * Tests that a document photo from either source ends up as a link kept on the server. setUp
 * registers a driver, grants storage reading and registers a gallery app for image picks; the
 * camera test adds the camera feature, its permission and a capture app. Each test opens My
 * documents from the drawer and feeds a picture back as the result of the activity the screen
 * started. editUploadAndSave then replays the editor, returns its result, saves the list, and logs
 * in again to find the link restored.
 */
package mobi.prironix.driver.ui.fragment.tool;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import mobi.prironix.common.rest.RestService;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.ui.fragment.BaseFragment;
import mobi.prironix.driver.AppTest;
import mobi.prironix.driver.R;
import mobi.prironix.driver.RegisteredDriver;
import mobi.prironix.driver.ServerDriver;
import mobi.prironix.driver.model.rest.request.SendRegistrationSmsRequest;
import mobi.prironix.driver.rest.RegistrationRestService;
import mobi.prironix.driver.storage.DriverLocalStore;
import mobi.prironix.driver.storage.ServicesLocalStore;
import mobi.prironix.driver.ui.activity.LoginActivity;
import mobi.prironix.driver.ui.activity.MainActivity;
import mobi.prironix.driver.ui.fragment.work.WorkStartFragment;
import mobi.prironix.stub.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My documents: a photo picked from the gallery or taken with the camera goes through the document
 * editor, is uploaded and its link saved on the server, so the next login brings it back.
 */
public class MyDocumentsFragmentTest extends AppTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        server.pointApp();
        ServerDriver.register(server);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registers an app that resolves image GET_CONTENT intents, so the package manager reports
        // a handler for the pick.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), app("Gallery"));
    }

    /**
     * Builds the minimal ResolveInfo the shadow package manager needs, with the package name made
     * from the lowercased label, so "Gallery" gives com.example.gallery.
     */
    private static ResolveInfo app(String name) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example." + name.toLowerCase();
        app.activityInfo.name = name;
        return app;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void documentPickedFromTheGalleryIsUploadedAndItsLinkSaved() throws Exception {
        MainActivity main = openMyDocuments();
        main.findViewById(R.id.btn_upload_document).performClick();
        // In this test the button starts the picker directly, while the camera test answers a
        // source dialog first.
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        // The picture is written to a real file so that the Uri returned below points at actual
        // image data.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "licence.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            picture(out, Bitmap.CompressFormat.PNG);
        }
        // Returns the file Uri as the picked item, the way a gallery result would carry it.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(Looper.getMainLooper()).idle();
        editUploadAndSave(main);
    }

    @Test
    public void documentTakenWithTheCameraIsUploadedAndItsLinkSaved() throws Exception {
        // The camera feature, permission and capture handler are all set before the screen is
        // opened.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE), app("Camera"));
        MainActivity main = openMyDocuments();
        main.findViewById(R.id.btn_upload_document).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView sources = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Chooses the first entry of the source dialog, which the test expects to start the
        // camera.
        sources.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        // The capture intent names its output target, and the test writes the JPEG there itself,
        // as the camera app would.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        try (OutputStream out = main.getContentResolver().openOutputStream(output)) {
            picture(out, Bitmap.CompressFormat.JPEG);
        }
        // Null data: the picture is already at the output Uri the app supplied.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        editUploadAndSave(main);
    }

    private static MainActivity openMyDocuments() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_my_documents, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The editor opened with the photo saves it, the list shows its link and Save keeps it on the server. */
    private void editUploadAndSave(MainActivity main) throws Exception {
        ShadowActivity.IntentForResult editor = shadowOf(main).getNextStartedActivityForResult();
        // The editor class is taken from the started intent's component and built with that
        // intent. Any editor works, provided it is a FragmentActivity whose first fragment is a
        // BaseFragment.
        FragmentActivity editorActivity = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(editor.intent.getComponent().getClassName()).asSubclass(Activity.class), editor.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((BaseFragment) editorActivity.getSupportFragmentManager().getFragments().get(0)).getContainer()
                .findViewById(R.id.btn_save).performClick();
        // Awaited rather than checked at once, because the result code and intent are read only
        // once the editor has finished.
        ServerDriver.waitFor(editorActivity::isFinishing);
        // Hands the editor's result back to MainActivity under the editor's request, as the system
        // would.
        shadowOf(main).receiveResult(editor.intent, shadowOf(editorActivity).getResultCode(), shadowOf(editorActivity).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // One row for the single document just edited.
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        main.getCurrentFragment().getContainer().findViewById(R.id.btn_action).performClick();
        // The work start screen replacing the documents screen marks that the save step has
        // completed.
        ServerDriver.waitFor(() -> main.getCurrentFragment() instanceof WorkStartFragment);
        login();
        List<String> links = LocalStoreFactory.getLocalStore(ServicesLocalStore.class).getDocumentLinks();
        // After the new login the store holds exactly one link, and that link must be a
        // /media/doc/ path.
        assertEquals(1, links.size());
        assertTrue(links.get(0), links.get(0).startsWith("/media/doc/"));
    }

    private static void picture(OutputStream out, Bitmap.CompressFormat format) {
        // A blank 600×400 ARGB bitmap compressed at full quality, as PNG for the gallery file and
        // as JPEG for the camera output.
        Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(format, 100, out);
    }

    /** The login screen with the code texted to the phone, up to the work screen it starts. */
    private void login() throws Exception {
        String phone = RegisteredDriver.PHONE;
        // The push token is set before the login screen is built.
        LocalStoreFactory.getLocalStore(DriverLocalStore.class).setPushToken("push-token");
        // execute() runs the request synchronously, so the server has issued a code before
        // getSmsCode reads it.
        RestService.getService(RegistrationRestService.class).sendSms(new SendRegistrationSmsRequest(phone)).execute();
        // The code goes in extra "a" of the LoginActivity intent.
        Robolectric.buildActivity(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("a", server.getSmsCode(phone))).setup();
        // Login is done once the document links are filled again from the server.
        ServerDriver.waitFor(() -> LocalStoreFactory.getLocalStore(ServicesLocalStore.class).getDocumentLinks().size() > 0);
    }
}
