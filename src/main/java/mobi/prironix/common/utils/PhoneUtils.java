package mobi.prironix.common.utils;

public final class PhoneUtils {

    /**
     * Phones are kept as digits with the country code and no '+' (see PhoneFormatRule); dialers
     * and Viber need the international form, e.g. "380501234567" becomes "+380501234567".
     */
    public static String toCallPhoneFormat(String phone) {
        return phone.startsWith("+") ? phone : "+" + phone;
    }

    private PhoneUtils() {
    }
}
