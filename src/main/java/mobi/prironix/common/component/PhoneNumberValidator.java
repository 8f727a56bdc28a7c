package mobi.prironix.common.component;

/**
 * Single abstract method, so implementations can be written as lambdas.
 */
public interface PhoneNumberValidator {

    /**
     * @param phoneNumber phone number value
     * @return true if the phone number is valid and false otherwise
     */
    boolean isPhoneNumberValid(String phoneNumber);

}
