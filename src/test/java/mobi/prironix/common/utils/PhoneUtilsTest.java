/*
 * Runs the Saripaar Validator over one annotated EditText and collects the classes of the rules
 * that failed, then checks PhoneUtils.toCallPhoneFormat. Each failedRules call builds a fresh
 * activity and form, so no text or results carry over from one check to the next. The list is read
 * right after validate() returns, which relies on validate calling the listener before it returns.
 */
package mobi.prironix.common.utils;

import mobi.prironix.driver.AppTest;

import android.app.Activity;
import android.widget.EditText;

import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import mobi.prironix.common.validation.PhoneDigitOnlyCheck;
import mobi.prironix.common.validation.PhoneDigitOnlyRule;
import mobi.prironix.common.validation.PhoneFormatCheck;
import mobi.prironix.common.validation.PhoneFormatRule;
import mobi.prironix.common.validation.StartWithCountryCodePhoneCheck;
import mobi.prironix.common.validation.StartWithCountryCodePhoneRule;
import mobi.prironix.driver.utils.TestUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Phones are typed and stored as digits with the country code and no '+' (the rules on the phone
 * fields of Start3 and AdditionalContactContainer), and turned into the international "+" form
 * only to call them (CallToClientFragment).
 */
public class PhoneUtilsTest extends AppTest {

    /**
     * A phone field annotated as the app's phone fields are, shown on a screen, since the validator
     * checks only views that are shown.
     */
    private static final class PhoneForm {
        /**
         * Each of these three annotations is checked through its rule class; the tests below name
         * PhoneDigitOnlyRule, PhoneFormatRule and StartWithCountryCodePhoneRule.
         */
        @PhoneDigitOnlyCheck
        @PhoneFormatCheck
        @StartWithCountryCodePhoneCheck
        private final EditText phone;

        private PhoneForm() {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            phone = new EditText(activity);
            activity.setContentView(phone);
        }
    }

    @Test
    public void storedFormPassesAndIsCalledWithPlus() {
        // An empty list means every rule passed.
        assertEquals(new ArrayList<Class<?>>(), failedRules("380501234567"));
        assertEquals("+380501234567", PhoneUtils.toCallPhoneFormat("380501234567"));
        // A number already in the international form is left as it is.
        assertEquals("+380501234567", PhoneUtils.toCallPhoneFormat("+380501234567"));
    }

    @Test
    public void plusIsRejectedOnInput() {
        // A leading '+' breaks both the format and the digit-only rule; contains is used, so other
        // failures are not ruled out.
        List<Class<?>> failed = failedRules("+380501234567");
        assertTrue(failed.contains(PhoneFormatRule.class));
        assertTrue(failed.contains(PhoneDigitOnlyRule.class));
    }

    @Test
    public void onlyDigitsAreAccepted() {
        // Exact equality shows that spaces and dashes break only the digit-only rule, while format
        // and country code still pass.
        assertEquals(listOf(PhoneDigitOnlyRule.class), failedRules("38050 1234567"));
        assertEquals(listOf(PhoneDigitOnlyRule.class), failedRules("38050-123-45-67"));
    }

    @Test
    public void aLocalUkrainianNumberNeedsItsCountryCode() {
        // "0501234567" passes digits and format but lacks a country code; after
        // TestUtils.fixForUkrainianNumbers it passes all three rules.
        assertEquals(listOf(StartWithCountryCodePhoneRule.class), failedRules("0501234567"));
        assertEquals(new ArrayList<Class<?>>(), failedRules(TestUtils.fixForUkrainianNumbers("0501234567")));
    }

    /**
     * A one-element ArrayList to compare with failedRules' result; List equality checks the
     * elements in order.
     */
    private static List<Class<?>> listOf(Class<?> rule) {
        List<Class<?>> list = new ArrayList<>();
        list.add(rule);
        return list;
    }

    private static List<Class<?>> failedRules(String phone) {
        PhoneForm form = new PhoneForm();
        form.phone.setText(phone);
        List<Class<?>> failed = new ArrayList<>();
        Validator validator = new Validator(form);
        validator.setValidationListener(new Validator.ValidationListener() {
            @Override
            public void onValidationSucceeded() {
            }

            @Override
            public void onValidationFailed(List<ValidationError> errors) {
                for (ValidationError error : errors) {
                    for (Rule rule : error.getFailedRules()) {
                        failed.add(rule.getClass());
                    }
                }
            }
        });
        validator.validate();
        return failed;
    }
}
