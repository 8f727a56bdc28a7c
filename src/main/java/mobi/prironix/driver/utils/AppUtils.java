/*
 * Static helpers for the driver screens. They map an order category to drawable resources, format
 * session end times and price changes, and count this month's working days. They also apply the
 * Oswald typeface and text scaling to a TextView or UnitView, and classify an hour or weekday as
 * peak, night or weekend. The class holds no state. When the application has no Oswald typeface
 * loaded, setOswaldTypeface falls back to setCustomTypeface with a null typeface and leaves the
 * text size unchanged.
 */
package mobi.prironix.driver.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Set;

import mobi.prironix.common.component.UnitFactory;
import mobi.prironix.common.model.Unit;
import mobi.prironix.common.model.logic.Category;
import mobi.prironix.common.model.logic.CurrencyUnit;
import mobi.prironix.common.model.logic.PriceChangeType;
import mobi.prironix.common.model.logic.VectorChangeType;
import mobi.prironix.common.model.order.PriceChange;
import mobi.prironix.common.ui.view.UnitView;
import mobi.prironix.common.utils.DateTimeUtils;
import mobi.prironix.common.utils.ExternalAppUtils;
import mobi.prironix.common.utils.FormatUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.PrironixApplication;
import mobi.prironix.driver.model.local.order.Navigator;
import mobi.prironix.driver.model.logic.taxes.WorkingDay;

import org.joda.time.LocalDateTime;
import org.joda.time.Instant;
import org.joda.time.LocalDate;

public class AppUtils {

    /**
     * Asks ExternalAppUtils whether the messenger package is installed; setViberCheckBoxVisibility
     * relies on this result.
     */
    public static boolean isViberInstalled(Context context) {
        return ExternalAppUtils.isAppInstalled(context, "com.viber.voip");
    }

    public static void openNavigator(Fragment fragment, Navigator navigator, Intent intent) {
        // If no installed activity can handle the intent, the user is sent to the store page for
        // the navigator's application id instead.
        try {
            fragment.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ExternalAppUtils.gotoPlayMarket(fragment, navigator.getApplicationId());
        }
    }

    /**
     * Any category other than taxi or universal gets the taxi drawable. A null category throws
     * NullPointerException, because Java switches on an enum value.
     */
    public static int getPlaceholderByCategory(Category category) {
        switch (category) {
            case taxi:
                return R.drawable.taxi_placeholder;
            case universal:
                return R.drawable.universal_placeholder;
            default:
                return R.drawable.taxi_placeholder;
        }
    }

    public static int getCategoryImage(Category category) {
        switch (category) {
            case taxi:
                return R.drawable.picture_category_taxi;
            case universal:
                return R.drawable.picture_category_universal;
            default:
                return R.drawable.picture_category_taxi;
        }
    }

    /**
     * Uses the same mapping as getCategoryImage, with the concurrent variants of each picture.
     */
    public static int getConcurrentCategoryImage(Category category) {
        switch (category) {
            case taxi:
                return R.drawable.picture_category_taxi_concurrent;
            case universal:
                return R.drawable.picture_category_universal_concurrent;
            default:
                return R.drawable.picture_category_taxi_concurrent;
        }
    }

    /**
     * Converts the instant to a LocalDateTime through DateTimeUtils and formats it with the shared
     * string-resource pattern, so both overloads produce the same format.
     */
    public static String getEndSessionLocalTime(Context context, Instant instant) {
        LocalDateTime dateTime = DateTimeUtils.toDateTime(instant);
        String pattern = context.getString(R.string.pattern_hour_minute_end_session);
        return dateTime.toString(pattern);
    }

    /**
     * Same as the Instant overload, except that DateTimeUtils parses the server time string first.
     */
    public static String getEndSessionLocalTime(Context context, String serverTime) {
        LocalDateTime dateTime = DateTimeUtils.toDateTime(serverTime);
        String pattern = context.getString(R.string.pattern_hour_minute_end_session);
        return dateTime.toString(pattern);
    }

    /**
     * Counts the days of the current calendar month whose weekday is in workingDays. Joda numbers
     * weekdays 1 (Monday) to 7 (Sunday), and the index dayOfWeek - 1 depends on the declaration
     * order of WorkingDay constants. An empty set gives 0.
     */
    public static int calculateWorkingDaysAtCurrentMonth(Set<WorkingDay> workingDays) {
        LocalDate now = LocalDate.now();
        final int currentDayOfMonth = now.getDayOfMonth();
        // Steps back to the first of the month: on the 15th, minusDays(14) gives the 1st.
        LocalDate startDateLocal = now.minusDays(currentDayOfMonth - 1);
        // The last day of the month, which is the 28th to the 31st depending on month and year.
        LocalDate endDateLocal = startDateLocal.dayOfMonth().withMaximumValue();
        int workingDaysCount = 0;
        // The comparison uses <= so that the last day of the month is counted too.
        while (startDateLocal.compareTo(endDateLocal) <= 0) {
            int dayOfWeek = startDateLocal.getDayOfWeek();
            if (workingDays.contains(WorkingDay.values()[dayOfWeek - 1])) {
                workingDaysCount++;
            }
            startDateLocal = startDateLocal.plusDays(1);
        }
        return workingDaysCount;
    }

    /**
     * When the Oswald typeface exists, the view gets that typeface and text 20% larger. Otherwise
     * only the style is applied with a null typeface. Any view that is not a TextView or UnitView
     * throws IllegalArgumentException in both branches.
     */
    public static void setOswaldTypeface(View view, PrironixApplication application, int style) {
        if (application.getOswaldTypeface() != null) {
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                tv.setTypeface(application.getOswaldTypeface(), style);
                // Scales the current pixel size, so repeated calls compound: 20px becomes 24px,
                // then 28.8px.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * 1.2f);
            } else if (view instanceof UnitView) {
                UnitView uv = (UnitView) view;
                uv.setTypeface(application.getOswaldTypeface(), style);
                uv.setTextSizeChange(1.2f);
            } else {
                throw new IllegalArgumentException("Unsupported view: " + view);
            }
        } else {
            setCustomTypeface(view, null, style);
        }
    }

    /**
     * Only the value part of the UnitView gets Oswald. Without the typeface, the whole view is set
     * to a null typeface with the given style.
     */
    public static void setValueOswaldTypeface(UnitView view, PrironixApplication application, int style) {
        if (application.getOswaldTypeface() != null) {
            view.setValueTypeface(application.getOswaldTypeface(), style);
        } else {
            view.setTypeface(null, style);
        }
    }

    /**
     * Shrinks text to 75% of its current size, so 20px becomes 15px. A UnitView gets the same
     * factor through setTextSizeChange.
     */
    private static void setSmallestTextSize(View view) {
        float smallestPercent = 0.75f;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * smallestPercent);
        } else if (view instanceof UnitView) {
            UnitView uv = (UnitView) view;
            uv.setTextSizeChange(smallestPercent);
        } else {
            throw new IllegalArgumentException("Unsupported view: " + view);
        }
    }

    /**
     * A null typeface lets TextView use the default family in the requested style.
     */
    private static void setCustomTypeface(View view, Typeface typeface, int style) {
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setTypeface(typeface, style);
        } else if (view instanceof UnitView) {
            UnitView uv = (UnitView) view;
            uv.setTypeface(typeface, style);
        } else {
            throw new IllegalArgumentException("Unsupported view: " + view);
        }
    }

    /**
     * Joins the short captions with ", " in the set's iteration order, so an EnumSet yields
     * declaration order. An empty set returns an empty string.
     */
    public static String getWeekDaysInterval(Context context, Set<WorkingDay> workingDays) {
        StringBuilder builder = new StringBuilder();
        for (WorkingDay workingDay : workingDays) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(context.getString(workingDay.getShortCaption()));
        }
        return builder.toString();
    }

    /**
     * A fixed price change is shown in currencyUnit, and every other type is shown in percent. A
     * surcharge gets a "+ " prefix, and any other vector gets "- ". A null change gives the
     * placeholder string when isCalculation is true, and an empty string otherwise.
     */
    public static String getPriceChange(Context context, PriceChange priceChange, CurrencyUnit currencyUnit, boolean isCalculation) {
        if (priceChange != null) {
            Unit unit = currencyUnit;
            if (priceChange.getType() != PriceChangeType.fixed) {
                unit = UnitFactory.percent();
            }
            String value = FormatUtils.format(priceChange.getValue(), context);
            if (priceChange.getVector() == VectorChangeType.surcharge) {
                return FormatUtils.format(context, "+ ", value, unit);
            } else { //discount
                return FormatUtils.format(context, "- ", value, unit);
            }
        } else {
            return isCalculation ? context.getString(R.string.null_setting_value) : "";
        }
    }

    /**
     * The checkbox is shown in a test environment or when the messenger is installed. Otherwise it
     * is GONE, so it takes no layout space.
     */
    public static void setViberCheckBoxVisibility(Fragment fragment, CheckBox cbViber) {
        if (TestUtils.isTestEnv(fragment.getActivity()) || AppUtils.isViberInstalled(fragment.getActivity())) {
            cbViber.setVisibility(View.VISIBLE);
        } else {
            cbViber.setVisibility(View.GONE);
        }
    }

    /**
     * Covers hours 16 to 21, meaning 16:00 up to 21:59.
     */
    public static boolean isEveningPeakHours(int hours) {
        return hours >= 16 && hours < 22;
    }

    /**
     * Covers hours 8 to 10.
     */
    public static boolean isMorningPeakHours(int hours) {
        return hours >= 8 && hours < 11;
    }


    /**
     * Wraps past midnight, so it is true for 23 and for 0 through 3.
     */
    public static boolean isNight(int hours) {
        return hours >= 23 || hours < 4;
    }

    // dayOfWeek uses java.util.Calendar numbering (Sunday = 1)
    public static boolean isWeekend(int hours, int dayOfWeek) {
        // Besides all of Saturday and Sunday, this includes Friday from 18:00 and Monday before
        // 03:00.
        return (dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY)
                || (dayOfWeek == Calendar.FRIDAY && hours >= 18)
                || (dayOfWeek == Calendar.MONDAY && hours < 3);
    }
}
