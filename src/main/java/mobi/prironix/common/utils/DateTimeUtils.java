/*
 * Converts between epoch seconds, Joda Instants, ISO-8601 strings and localised display text, and
 * gives the current time. nowInMillis uses TrueTime's clock once that library is initialised and
 * the device clock otherwise; nowInSeconds and getNowTime build on it. Display formatting uses the
 * language-only locale from AndroidUtils.getLocale and the device's default time zone. The ISO
 * helpers print and parse in UTC without milliseconds.
 */
package mobi.prironix.common.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.instacart.library.truetime.TrueTime;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.joda.time.Instant;
import org.joda.time.LocalDateTime;
import org.joda.time.chrono.ISOChronology;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.ISODateTimeFormat;

import static mobi.prironix.common.utils.LogUtils.LOGD;

public class DateTimeUtils
{
    private static final String TAG = LogUtils.makeLogTag(DateTimeUtils.class);

    public static @NonNull String getNowTime(@NonNull Context context) {
        return DateFormat.getTimeInstance(DateFormat.MEDIUM, AndroidUtils.getLocale(context)).format(new Date(DateTimeUtils.nowInMillis()));
    }

    public static @NonNull TimeZone getTimeZone(@NonNull Context context) {
        // The context is not used; the result is the default zone.
        return TimeZone.getDefault();
    }

    public static @NonNull String getCurrentTimeZone(@NonNull Context context) {
        // Short standard-time name of the zone, without daylight saving.
        String timeZone = getTimeZone(context).getDisplayName(false, TimeZone.SHORT);
        LOGD(TAG, "Current time zone is %s", timeZone);

        return timeZone;
    }

    public static @NonNull String getLocalDateTime(@NonNull Context context, @NonNull String dateTime) {
        LocalDateTime converted = toDateTime(dateTime);

        // Prints a medium date and a short time joined by a space, both in the app's language-only
        // locale.
        return DateTimeFormat.mediumDate().withLocale(AndroidUtils.getLocale(context)).print(converted)
                + " "
                + DateTimeFormat.shortTime().withLocale(AndroidUtils.getLocale(context)).print(converted);
    }

    /**
     * @param sourceDateTime - ISO-8601 date time
     * @return into user timezone
     */
    @NonNull
    public static LocalDateTime toDateTime(@NonNull String sourceDateTime) {
        Instant instant = Instant.parse(sourceDateTime);
        return toDateTime(instant);
    }

    @NonNull
    public static LocalDateTime toDateTime(@NonNull Instant instant) {
        // ISOChronology.getInstance() uses the default time zone, so the instant becomes
        // wall-clock time in the device's zone.
        return new LocalDateTime(instant, ISOChronology.getInstance());
    }

    @NonNull
    public static LocalDateTime toDateTime(long seconds) {
        Instant instant = new Instant(TimeUnit.SECONDS.toMillis(seconds));
        return toDateTime(instant);
    }

    @NonNull
    public static String toHourMinuteInterval(int seconds)
    {
        // Leftover seconds are dropped and each part is padded to two digits: 3725 gives "01:02",
        // and hours above 99 print in full.
        final int hours = seconds / 3600;
        final int minutes = (seconds - (hours * 3600)) / 60;

        return String.format("%s:%s", (hours < 10) ? ("0" + hours) : String.valueOf(hours) ,
                                      (minutes < 10) ? ("0" + minutes) : String.valueOf(minutes));
    }

    public static @NonNull String toHourMinuteSecondsInterval(int seconds)
    {
        final int hours = seconds / 3600;
        final int minutes = (seconds - (hours * 3600)) / 60;
        // Seconds are what is left after whole hours and minutes are removed, so 3725 gives
        // "01:02:05".
        final int secs = (seconds - minutes * 60 - (hours * 3600));

        return String.format("%s:%s:%s", (hours < 10) ? ("0" + hours) : String.valueOf(hours) ,
                                         (minutes < 10) ? ("0" + minutes) : String.valueOf(minutes),
                                         (secs < 10) ? ("0" + secs) : String.valueOf(secs) );
    }

    public static @NonNull String toMinuteSecondsInterval(int seconds)
    {
        // Hours are worked out only to strip them and never appear, so 3725 gives "02:05".
        final int hours = seconds / 3600;
        final int minutes = (seconds - (hours * 3600)) / 60;
        final int secs = (seconds - minutes * 60 - (hours * 3600));

        return String.format("%s:%s", (minutes < 10) ? ("0" + minutes) : String.valueOf(minutes),
                                      (secs < 10) ? ("0" + secs) : String.valueOf(secs));
    }

    @NonNull
    public static String toISO8601String(long timeSeconds) {
        // The argument is in seconds and is scaled to milliseconds, so 0 prints
        // "1970-01-01T00:00:00Z".
        return ISODateTimeFormat.dateTimeNoMillis().withZoneUTC().print(timeSeconds * 1000);
    }

    @Nullable
    public static String toISO8601String(@Nullable Instant instant) {
        if (instant == null) {
            return null;
        }

        return ISODateTimeFormat.dateTimeNoMillis().withZoneUTC().print(instant);
    }

    @Nullable
    public static Instant toInstant(@Nullable String isoDateTimeNoMillisUTC) {
        // Null passes through as null; text not matching the no-millis ISO pattern makes Joda
        // throw.
        return (isoDateTimeNoMillisUTC == null)
                ? null
                : Instant.parse(isoDateTimeNoMillisUTC, ISODateTimeFormat.dateTimeNoMillis().withZoneUTC());
    }

    @NonNull
    public static Instant toInstant(long seconds) {
        return new Instant(seconds * 1000);
    }

    /**
     * Seconds amount since 00:00:00 1970 year
     * @return amount in seconds
     * @see #nowInMillis()
     */
    public static long nowInSeconds() {
        // Integer division drops the sub-second part.
        return nowInMillis() / 1000;
    }

    public static long nowInMillis() {
        return TrueTime.isInitialized() ? TrueTime.now().getTime() : System.currentTimeMillis();
    }

    private DateTimeUtils() {
        // hide constructor
    }
}
