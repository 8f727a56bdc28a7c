package mobi.prironix.common.utils;

import org.junit.Test;

import mobi.prironix.driver.utils.TestUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * LoginFragment and SignUp9VerifyPhoneFragment submit whatever parseCode returns from the caught
 * SMS, so the code must come out whole and nothing else may pass for one.
 */
public class SMSUtilsTest {

    @Test
    public void readsTheCodeFromTheRetrieverSms() {
        // The app's own sample of the verification SMS: "<#> 1278 (...)\nAPP_HASH".
        assertEquals("1278", SMSUtils.parseCode(TestUtils.getDriverTestSms()));
    }

    @Test
    public void takesTheFirstStandaloneNumberNotDigitsInsideTheHash() {
        assertEquals(TestUtils.TEST_SMS_CODE,
                SMSUtils.parseCode("<#> " + TestUtils.TEST_SMS_CODE + " (taxi)\nFA+9qCX9VSu"));
        assertEquals("4321", SMSUtils.parseCode("<#> Code: 4321\nA1b2C3d4E5f"));
    }

    @Test
    public void givesNullWhenTheSmsHasNoCode() {
        assertNull(SMSUtils.parseCode("<#> your code will follow\nFA9qCX9VSu"));
    }
}
