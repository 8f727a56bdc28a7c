/*
 * Builds one-line, tab-separated records of taximeter events, each prefixed with the current local
 * time of day. Each builder writes its record to the debug log and returns the same string so the
 * caller can keep it. Every builder formats an event tag, such as CREATED, DISTANCE_UPDATE, a
 * status change or COST, followed by its inputs, and then passes the text to logAndReturn. That
 * helper is the one place where logging happens. The class has only static methods, and its
 * private constructor stops it from being instantiated.
 */
package mobi.prironix.driver.component.taximeter.impl;

import java.math.BigDecimal;
import java.math.RoundingMode;

import mobi.prironix.common.model.location.LocationPoint;
import mobi.prironix.common.model.order.CurrentCost;
import mobi.prironix.common.utils.DateTimeUtils;
import mobi.prironix.common.utils.LogUtils;
import mobi.prironix.driver.component.Taximeter;
import mobi.prironix.driver.component.Taximeter.ChangeStatusReason;
import mobi.prironix.driver.model.local.order.CostByDistanceOrTime;
import mobi.prironix.driver.model.local.order.TaximeterStatus;

import org.joda.time.LocalTime;

public final class TaximeterChangeLogBuilder {

    /**
     * Reuses the Taximeter tag so these records share a log tag with the rest of the taximeter
     * code.
     */
    private static final String TAG = Taximeter.TAG;

    private TaximeterChangeLogBuilder() {
    }

    static String buildTaximeterCreatedLogEntry(double autoQuitIdle, double freeWaitingDistance, String city,
                                                LocationPoint point, boolean inCity) {
        // Each value is appended through its toString; string concatenation prints a null city or
        // point as "null" rather than failing.
        String sb = "NOW=" + LocalTime.now() +
                '\t' + "CREATED:{" +
                "autoQuitIdle=" + autoQuitIdle +
                "\tfreeWaitingDistance=" + freeWaitingDistance +
                "\tcity=" + city +
                "\tlocation=" + point +
                "\tinCity=" + inCity;
        return logAndReturn(sb);
    }

    @SuppressWarnings("SameParameterValue")
    static String buildTaximeterDisableCalculateDistanceLogEntry(String reason) {
        String sb = "NOW=" + LocalTime.now() +
                '\t' + "DISABLE_DISTANCE:{" +
                reason +
                '}';
        return logAndReturn(sb);
    }

    /**
     * Records a move from lastPoint to location, together with the taximeter status at that
     * moment, for example "DISTANCE_UPDATE:{A -> B; status=X}".
     */
    static String buildTaximeterUpdateDistance(LocationPoint lastPoint, LocationPoint location, TaximeterStatus status) {
        String sb = "NOW=" + LocalTime.now() +
                '\t' + "DISTANCE_UPDATE:{" +
                lastPoint +
                " -> " +
                location +
                "; status=" + status +
                '}';
        return logAndReturn(sb);
    }

    @SuppressWarnings("SameParameterValue")
    static String buildTaximeterEnableCalculateDistanceLogEntry(String reason) {
        String sb = "NOW=" + LocalTime.now() +
                '\t' + "ENABLE_DISTANCE:{" +
                reason +
                '}';
        return logAndReturn(sb);
    }

    /**
     * The RESUME, PRE_RUNNING, IDLE, START_WAITING_CLIENT and SUSPEND builders differ only in
     * their tag; each wraps the ChangeStatusReason's toString in braces.
     */
    static String buildTaximeterResumeLogEntry(ChangeStatusReason reason) {
        String sb = "NOW=" + LocalTime.now() +
                '\t' + "RESUME:{" +
                reason +
                '}';
        return logAndReturn(sb);
    }

    static String buildTaximeterPreRunningLogEntry(ChangeStatusReason reason) {
        String sb = "NOW=" + LocalTime.now() +
                '\t' + "PRE_RUNNING:{" +
                reason +
                '}';
        return logAndReturn(sb);
    }

    static String buildTaximeterIdleLogEntry(ChangeStatusReason reason) {
        String sb = "NOW=" + LocalTime.now() +
                '\t' + "IDLE:{" +
                reason +
                '}';
        return logAndReturn(sb);
    }

    static String buildTaximeterStartWaitingClientLogEntry(ChangeStatusReason reason) {
        String sb = "NOW=" + LocalTime.now() +
                '\t' + "START_WAITING_CLIENT:{" +
                reason +
                '}';
        return logAndReturn(sb);
    }

    static String buildTaximeterSuspendLogEntry(ChangeStatusReason reason) {
        String sb = "NOW=" + LocalTime.now() +
                '\t' + "SUSPEND:{" +
                reason +
                '}';
        return logAndReturn(sb);
    }

    /**
     * Summarises the current calculation as COST:{distance,duration > toPay(total)}, then IN and
     * OUT blocks with distance, duration and cost, then WAIT:{isWaiting,waiting,totalWaiting}.
     * calculatedResult and both distances must be non-null because methods are called on them; a
     * null in or out cost prints as an empty string.
     */
    public static String buildChangeLogCurrentResultLogEntry(BigDecimal currentInDistance, BigDecimal currentOutDistance,
                                                             int currentInDuration, int currentOutDuration,
                                                             CostByDistanceOrTime currentInCost, CostByDistanceOrTime currentOutCost,
                                                             boolean isWaiting, int waitingDuration, int totalWaitingDuration,
                                                             CurrentCost calculatedResult) {
        // toPlainString keeps large or small BigDecimals out of exponent notation. The two costs
        // are rounded half-up to two decimals, so a total of 123.455 prints as 123.46 and 7 prints
        // as 7.00. All durations go through DateTimeUtils.toHourMinuteSecondsInterval.
        String sb = "NOW=" + LocalTime.now() +
                "\tCOST:{" +
                calculatedResult.getTotalDistance().toPlainString() +
                ',' +
                DateTimeUtils.toHourMinuteSecondsInterval(calculatedResult.getTotalDuration()) +
                " > " +
                calculatedResult.getToPayRoundingCost().setScale(2, RoundingMode.HALF_UP).toPlainString() +
                '(' +
                calculatedResult.getTotalCost().setScale(2, RoundingMode.HALF_UP).toPlainString() +
                ")}" +
                "\tIN:{" +
                currentInDistance.toPlainString() +
                ',' +
                DateTimeUtils.toHourMinuteSecondsInterval(currentInDuration) +
                " > " +
                (currentInCost != null ? currentInCost.toString() : "") +
                ")}" +
                "\tOUT:{" +
                currentOutDistance.toPlainString() +
                ',' +
                DateTimeUtils.toHourMinuteSecondsInterval(currentOutDuration) +
                " > " +
                (currentOutCost != null ? currentOutCost.toString() : "") +
                ")}" +
                "\tWAIT:{" +
                isWaiting +
                ',' +
                DateTimeUtils.toHourMinuteSecondsInterval(waitingDuration) +
                ',' +
                DateTimeUtils.toHourMinuteSecondsInterval(totalWaitingDuration) +
                '}';
        return logAndReturn(sb);
    }

    /**
     * Sends the text to LogUtils.LOGD and returns it unchanged, which lets each builder log and
     * return in a single expression.
     */
    private static String logAndReturn(String str) {
        LogUtils.LOGD(TAG, str);
        return str;
    }
}
