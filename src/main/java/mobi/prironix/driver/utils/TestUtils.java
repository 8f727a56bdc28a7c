/*
 * Fixed test data plus helpers for test runs. isTestEnv treats an emulator, or a device with a
 * specific prototyping-player package installed, as a test environment. Test orders are recognised
 * by the id prefix. Other helpers normalise local phone numbers by prefixing the country code,
 * return a canned SMS text, block the thread for a given number of seconds, and map a numeric
 * creator code to a ClientRate.
 */
package mobi.prironix.driver.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.TimeUnit;

import mobi.prironix.common.utils.AndroidUtils;
import mobi.prironix.common.utils.ExternalAppUtils;
import mobi.prironix.driver.model.Order;
import mobi.prironix.driver.model.logic.ClientRate;

public final class TestUtils {

    public static final String TEST_ID_ORDER_PREFIX = "test-order-";
    public static final String TEST_NAME = "Дмитрий";
    public static final String TEST_NUMBER = "AA2017BT";
    public static final String TEST_CAR_NAME = "Skoda Octavia";
    public static final String TEST_CAR_CODE = "skoda--octavia";
    public static final String TEST_SMS_CODE = "1234";

    /**
     * The choice between the two numbers depends only on AndroidUtils.isEmulator.
     */
    public static String getTestPhone(Context context) {
        if (AndroidUtils.isEmulator()) {
            return "380000000001";
        } else {
            return "380000000002";
        }
    }

    /**
     * AppUtils uses this to show the messenger checkbox even when the messenger is absent.
     */
    public static boolean isTestEnv(Context context) {
        return AndroidUtils.isEmulator() || ExternalAppUtils.isAppInstalled(context, "com.fluidui.fluiduiplayer");
    }

    /**
     * A ten-digit number starting with '0' becomes twelve digits with the "38" prefix, and any
     * other input is returned unchanged. A null phone throws NullPointerException.
     */
    public static String fixForUkrainianNumbers(String phone) {
        return phone.length() == 10 && phone.charAt(0) == '0' ? "38" + phone : phone;
    }

    /**
     * The prefix match is case-sensitive.
     */
    public static boolean isTestIdOrder(@NonNull String idOrder) {
        return idOrder.startsWith(TEST_ID_ORDER_PREFIX);
    }

    public static boolean isTestOrder(@NonNull Order order) {
        return isTestIdOrder(order.getIdOrder());
    }

    public static String getDriverTestSms() {
        return "<#> 1278 (http://taxi.example - the modern taxi service)\n" +
                "APP_HASH_PLACEHOLDER";
    }
    /**
     * Blocks the calling thread. On interruption it prints the stack trace and returns early.
     */
    public static void delay(int delayInSecond) {
        try {
            TimeUnit.SECONDS.sleep(delayInSecond);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    public static ClientRate getTestClientRate(int creator) {
        switch (creator) {
            case 2:
                return ClientRate.regular;
            case 4:
                return ClientRate.unscrupulous;
            case 5:
                return ClientRate.danger;
            default:
                return null;
        }
    }

    private TestUtils() {
    }
}
