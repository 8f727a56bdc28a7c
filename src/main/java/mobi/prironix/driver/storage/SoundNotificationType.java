/*
 * Names driver events with sound notifications, such as an accepted order, the start of work or a
 * lost GPS signal, each as a short distinct string code. The codes are used as plain strings
 * rather than enum values.
 */
package mobi.prironix.driver.storage;

/**
 * Interface fields are implicitly public static final, so each code is a shared compile-time
 * constant and the type declares no methods.
 */
public interface SoundNotificationType {

    String ORDER_MISSING = "orMss";

    String ORDER_ACCEPTED = "orAcpt";
    String ORDER_REJECTED = "orRjct";

    String ORDER_CLIENT_QUIT_NOW = "orQtNw";
    String ORDER_CLIENT_QUIT_DELAY = "orQtDl";
    String ORDER_CLIENT_CANCELED = "orClCncl";
    String ORDER_PAYMENT_CANCELED = "orPmtCncl";

    /**
     * Codes for starting, ending and stopping a work shift.
     */
    String WORK_START = "wrkStrt";
    String WORK_END_REMINDER = "wrkEndRmd";
    String WORK_STOP = "wrkStp";

    String ORDER_WAITING_FOR_CLIENT = "orWtg";
    String ORDER_TRIP_TO_DESTINATION = "orGo";
    String SOS_100 = "sos100";
    String SOS_300 = "sos300";

    String BROADCAST_ORDER_RECEIVED = "brOrRcvd";
    String ORDER_NOT_ACTUAL = "orNtAct";

    String PAYMENT_ORDER_RECEIVED = "pmOrRcvd";
    String REFUSE_ORDER_CONFIRMED = "cnclOrCnfm";
    String TOP_UP_BALANCE_CONFIRMED = "tpBalCnfm";

    String LOW_BALANCE = "lwBlnc";
    String INVITE_BONUS = "invBns";
    String CLIENT_LIKED = "clLiked";

    String NETWORK_CONNECTION_LOST = "netLst";
    String GPS_SIGNAL_LOST = "gpsLst";

    String ONE_MINUTE_TO_CLIENT = "oneMinToCl";

    String WORK_CONTINUE = "wrkCntn";

}
