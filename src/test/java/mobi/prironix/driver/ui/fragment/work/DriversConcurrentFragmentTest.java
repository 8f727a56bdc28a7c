/*
 * Exercises the competitors screen against a StandInServer started anew for each test. The app's
 * own driver registers and starts work through ServerDriver; a second driver is created by plain
 * HTTP calls to the same server, so the server has two drivers at work in one city.
 * openCompetitors follows the click on the work map into ShowDataActivity, and the comparison
 * report is reached the same way, each time building the started activity by hand from its
 * recorded intent.
 */
package mobi.prironix.driver.ui.fragment.work;

import android.content.Intent;
import android.os.Looper;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.driver.AppTest;
import mobi.prironix.driver.R;
import mobi.prironix.driver.ServerDriver;
import mobi.prironix.driver.storage.WorkLocalStore;
import mobi.prironix.driver.ui.activity.MainActivity;
import mobi.prironix.driver.ui.activity.ShowDataActivity;
import mobi.prironix.stub.server.StandInServer;

import static mobi.prironix.driver.ServerDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the work map's competitors block the driver sees the other drivers working in the city
 * and compares the prices of the four sample distances with theirs; with nobody else working the
 * screen says so and closes.
 */
public class DriversConcurrentFragmentTest extends AppTest {

    private StandInServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, stopped again in tearDown.
        server = StandInServer.start();
        server.pointApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void competitorsPricesAreComparedWithOwnRate() throws Exception {
        ServerDriver.register(server);
        startWork();
        // Must run after the own driver has started work and before the screen opens, so the list
        // the screen loads already holds the second driver.
        secondDriverStartsWork();
        ShowDataActivity drivers = openCompetitors();
        // The list loads asynchronously; waiting until the compare button is shown keeps the click
        // from landing too early.
        waitFor(() -> drivers.findViewById(R.id.btn_compare_rates).isShown());

        drivers.findViewById(R.id.btn_compare_rates).performClick();
        ShowDataActivity report = Robolectric.buildActivity(ShowDataActivity.class,
                shadowOf(drivers).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(report.getCurrentFragment() instanceof CompareRatesReportFragment);
        TableLayout table = report.findViewById(R.id.tl_data);
        // Own rate (min 45 for 2 km, 9 a km) first, then the other driver's (min 50 for 3 km, 10 a km).
        assertEquals("54 72 117 207", costs(table, table.getChildCount() - 2));
        // The second driver's sign-up rate gives 50, 50 + 10 × 2 = 70, 50 + 10 × 7 = 120 and 50 +
        // 10 × 17 = 220 for the same distances.
        assertEquals("50 70 120 220", costs(table, table.getChildCount() - 1));
    }

    @Test
    public void noCompetitorsIsToldAndCloses() throws Exception {
        ServerDriver.register(server);
        startWork();
        ShowDataActivity drivers = openCompetitors();
        TextView message = drivers.findViewById(R.id.tv_message);
        // The message first tells of the search, then of its outcome.
        String none = drivers.getString(R.string.no_drivers_concurent);
        waitFor(() -> message.isShown() && message.getText().toString().equals(none));
        // With nobody else working, the action button must finish the activity.
        drivers.findViewById(R.id.btn_action).performClick();
        assertTrue(drivers.isFinishing());
    }

    private void startWork() throws InterruptedException {
        // Getting the activity does not mean work has started, so the stored work flag is polled
        // as well.
        main = ServerDriver.launchAndStartWork().get();
        waitFor(LocalStoreFactory.getLocalStore(WorkLocalStore.class)::isWorkActive);
    }

    private ShowDataActivity openCompetitors() {
        main.findViewById(R.id.vg_concurrent).performClick();
        // Robolectric records the start instead of running it; the intent is built into a real
        // activity so the screen's fragment is created.
        Intent next = shadowOf(main).getNextStartedActivity();
        ShowDataActivity activity = Robolectric.buildActivity(ShowDataActivity.class, next).setup().get();
        assertTrue(activity.getCurrentFragment() instanceof DriversConcurrentFragment);
        return activity;
    }

    /** A second phone signs up, tops up and starts work in the same city, with its own token. */
    private void secondDriverStartsWork() throws IOException {
        String phone = "380509998877";
        // Has the server issue a code for this phone; signUp below must present it, read back with
        // getSmsCode.
        call("POST", "/driver/v2.0/registration/sendSms", null, null, "{\"phone\":\"" + phone + "\"}");
        // The Token header sent here is the token the later calls use for this driver; the rate
        // fields produce the last row of the comparison.
        call("POST", "/driver/v2.0/registration/signUp", null, "second-token", "{\"pushToken\":\"push-2\","
                + "\"driver\":{\"name\":\"Petro\",\"phone\":\"" + phone + "\",\"code\":\"" + server.getSmsCode(phone)
                + "\",\"viber\":false},\"car\":{\"category\":\"taxi\",\"class\":\"business\",\"color\":\"dark\","
                + "\"carCode\":\"toyota--camry\",\"carName\":\"Toyota Camry\",\"number\":\"AA0001AA\"},"
                + "\"rate\":{\"rateType\":\"distance\",\"minCost\":50,\"kmInMinCost\":3,\"pricePerKmInCity\":10},"
                + "\"selector\":{\"radius\":3}}");
        // Topped up before the start request because a driver at 0 is refused, and call fails on
        // any answer other than 200.
        server.topUpBalance(server.getDriverId(phone), new BigDecimal(150));
        // Id-Driver and Token identify the second driver; the body "{}" is still written since
        // call always sends one.
        call("PUT", "/driver/v2.0/work/start", server.getDriverId(phone), "second-token", "{}");
    }

    /**
     * Sends one JSON request with a fixed Kyiv position and the UA-KYIV city, adding the driver id
     * and token headers only when given. The body is always written, so it must not be null, and
     * getResponseCode waits for the answer, failing the test on anything but 200.
     */
    private void call(String method, String path, Long idDriver, String token, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Lat", "50.452");
        connection.setRequestProperty("Lng", "30.526");
        connection.setRequestProperty("Country", "UA");
        connection.setRequestProperty("City", "UA-KYIV");
        if (idDriver != null) {
            connection.setRequestProperty("Id-Driver", String.valueOf(idDriver));
        }
        if (token != null) {
            connection.setRequestProperty("Token", token);
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }

    /**
     * Joins the four value columns of one row with single spaces in column order, for example "54
     * 72 117 207"; the row index counts from the table's top.
     */
    private static String costs(TableLayout table, int row) {
        TableRow values = (TableRow) table.getChildAt(row);
        return ((TextView) values.findViewById(R.id.tv_value1)).getText() + " "
                + ((TextView) values.findViewById(R.id.tv_value2)).getText() + " "
                + ((TextView) values.findViewById(R.id.tv_value3)).getText() + " "
                + ((TextView) values.findViewById(R.id.tv_value4)).getText();
    }
}
