/*
 * Builds PhoneNumberValidatorImpl on the Robolectric application and checks two accepted and two
 * rejected numbers.
 */
package mobi.prironix.common.component.impl;

import mobi.prironix.driver.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The phone entry of registration accepts only numbers that start with a known country code.
 */
public class PhoneNumberValidatorImplTest extends AppTest {

    @Test
    public void acceptsKnownCountryCodeAndRejectsUnknownOrTooLong() {
        PhoneNumberValidatorImpl validator = new PhoneNumberValidatorImpl(RuntimeEnvironment.getApplication());

        // Accepted prefixes are 380 and 49; below, a leading 0 with no country code fails, and so
        // does a 16-digit number that has a valid prefix.
        assertTrue(validator.isPhoneNumberValid("380501234567"));
        assertTrue(validator.isPhoneNumberValid("4930123456"));
        assertFalse(validator.isPhoneNumberValid("0501234567"));
        assertFalse(validator.isPhoneNumberValid("3805012345678901"));
    }
}
