/*
 * Holds notification ID constants for balance top-up and payment-cancel confirmation.
 */
package mobi.prironix.driver.model;

public interface Notifications {

    int TOP_UP_BALANCE_NOTIFICATION_ID = 12;
    int CONFIRM_CANCEL_PAYMENT_ORDER_NOTIFICATION_ID = 13;
}
