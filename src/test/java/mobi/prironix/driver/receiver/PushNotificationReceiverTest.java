/*
 * Runs a full invite_bonus round trip. This driver is registered on the server, then a second
 * driver signs up over RegistrationRestService naming this driver's phone as referrer, and the
 * push the server sends is captured. That push is delivered as a broadcast into the application,
 * and the test checks the stored balance, the posted notification and the started sound service.
 * The server is started inside the test and stopped in tearDown.
 */
package mobi.prironix.driver.receiver;

import android.app.Application;
import android.app.NotificationManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import mobi.prironix.common.rest.RestService;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.utils.GsonUtils;
import mobi.prironix.driver.AppTest;
import mobi.prironix.driver.RegisteredDriver;
import mobi.prironix.driver.ServerDriver;
import mobi.prironix.driver.model.rest.request.SendRegistrationSmsRequest;
import mobi.prironix.driver.model.rest.request.SignUpRequest;
import mobi.prironix.driver.rest.RegistrationRestService;
import mobi.prironix.driver.storage.WorkLocalStore;
import mobi.prironix.stub.server.Push;
import mobi.prironix.stub.server.StandInServer;

import static mobi.prironix.driver.ServerDriver.startedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * invite_bonus: a driver signs up naming this driver as the one who invited him; the bonus the
 * server credits arrives by push and updates the balance, with its notification and sound.
 */
public class PushNotificationReceiverTest extends AppTest {

    private StandInServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void inviteBonusUpdatesBalanceWithNotificationAndSound() throws Exception {
        server = StandInServer.start();
        server.pointApp();
        List<Push> pushes = new ArrayList<>();
        // Every push the server sends is appended here; the last one is taken as the bonus push.
        server.setPushListener(pushes::add);
        ServerDriver.register(server);

        String invited = "380502223344";
        RegistrationRestService rest = RestService.getService(RegistrationRestService.class);
        // The SMS request comes first so that the server holds a code for the invited phone, which
        // the sign-up then carries.
        rest.sendSms(new SendRegistrationSmsRequest(invited)).execute();
        // The sign-up body is parsed by Gson, whose fromJson reads leniently and so accepts the
        // unquoted keys and single quotes used here.
        rest.signUp(GsonUtils.createCustomBuilder().create().fromJson("{pushToken:'push-token-2',driver:{name:'Petro',"
                + "phone:'" + invited + "',code:'" + server.getSmsCode(invited) + "',viber:false},referrer:'"
                + RegisteredDriver.PHONE + "'}", SignUpRequest.class)).execute();

        Push push = pushes.remove(pushes.size() - 1);
        assertEquals("invite_bonus", push.getType());
        // Its result is discarded here; only the call after the broadcast is checked for the sound
        // action.
        startedServices();
        Application application = RuntimeEnvironment.getApplication();
        application.sendBroadcast(push.toIntent(application));
        // Idling the main looper lets the receiver handle the broadcast and finish its main-thread
        // work before the asserts run.
        shadowOf(Looper.getMainLooper()).idle();
        // 180 is the balance expected after the bonus; compareTo ignores scale.
        assertEquals(0, new BigDecimal(180).compareTo(LocalStoreFactory.getLocalStore(WorkLocalStore.class).getBalance()));
        // The notification is looked up by its id, 12.
        assertNotNull(shadowOf(application.getSystemService(NotificationManager.class)).getNotification(12));
        assertTrue(startedServices().contains("mobi.prironix.driver.NOTIFICATION_SOUND_ACTION_INVITE_BONUS"));
    }
}
