/*
 * Collects stateless data helpers: character sorting, joining, null checks, list and map building,
 * digit checks, compact number text, and allowed-value item lists. The item builders use each
 * value's String.valueOf form as the code. They pass that code with the Unit to FormatUtils.format
 * for the display text. toHumanReadableValue leaves the decimal digit to toOneDecimalString.
 */
package mobi.prironix.common.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.prironix.common.model.Unit;
import mobi.prironix.common.model.item.TextItem;
import mobi.prironix.common.model.item.impl.AllowedValueTextItem;

public final class DataUtils {
    @NonNull
    public static String getUniqueAlphabetString(@NonNull String s) {
        // Lower-cases and sorts the characters, keeping repeats, so "Banana" gives "aaabnn".
        char[] ch = s.toLowerCase().toCharArray();
        Arrays.sort(ch);

        return String.valueOf(ch);
    }

    @NonNull
    public static List<AllowedValueTextItem> toAllowedValueItems(@NonNull Context appContext, @NonNull List<?> allowedValues, @NonNull Unit unit) {
        List<AllowedValueTextItem> allowedValueTextItems = new ArrayList<>(allowedValues.size());
        for (Object allowedValue : allowedValues) {
            String value = String.valueOf(allowedValue);
            allowedValueTextItems.add(new AllowedValueTextItem(value, FormatUtils.format(appContext, value, unit)));
        }

        return allowedValueTextItems;
    }

    @NonNull
    public static List<AllowedValueTextItem> toAllowedValueItems(@NonNull Context appContext, @NonNull List<?> allowedValues, @Nullable Object min, @Nullable Object max, @NonNull Unit unit) {
        List<AllowedValueTextItem> allowedValueTextItems = new ArrayList<>();

        // filter is true while inside the min to max window. Values before min are skipped, min
        // and max are both kept, and the loop stops after max. With values 1 to 5, min 2 and max
        // 4, the result is 2, 3, 4. If min never occurs the list is empty; if max never occurs,
        // everything from min to the end is kept.
        boolean filter = false;
        for (Object value : allowedValues) {
            if (!filter) {
                if (value.equals(min)) {
                    filter = true;
                    String stringValue = String.valueOf(value);
                    allowedValueTextItems.add(new AllowedValueTextItem(stringValue, FormatUtils.format(appContext, stringValue, unit)));
                }
                // ignore to min value
                continue;
            }

            if (value.equals(max)) {
                filter = false;
            }

            String stringValue = String.valueOf(value);
            allowedValueTextItems.add(new AllowedValueTextItem(stringValue, FormatUtils.format(appContext, stringValue, unit)));

            if (!filter) {
                // filtered to max value
                break;
            }
        }

        return allowedValueTextItems;
    }

    public static boolean equals(@Nullable Object o1, @Nullable Object o2) {
        return (o1 == o2) || (o1 != null && o1.equals(o2));
    }

    @NonNull
    public static String join(@NonNull Iterable<?> iterable, @Nullable String join) {
        StringBuilder result = new StringBuilder();
        for (Object item : iterable) {
            // The separator goes only between items, so an empty iterable gives an empty string,
            // and a null separator is appended as the text null.
            if (result.length() > 0) {
                result.append(join);
            }
            result.append(item);
        }

        return result.toString();
    }

    @NonNull
    public static String joinItems(@NonNull Iterable<? extends TextItem<?>> iterable, @Nullable String join) {
        StringBuilder result = new StringBuilder();
        for (TextItem<?> item : iterable) {
            if (result.length() > 0) {
                result.append(join);
            }
            // Joins the item codes, not their display text.
            result.append(item.getCode());
        }

        return result.toString();
    }

    @NonNull
    public static <T> T require(T object) {
        if (object == null) {
            throw new IllegalArgumentException("Object is null");
        }

        return object;
    }

    @NonNull
    public static <T> T require(T object, String message) {
        if (object == null) {
            throw new IllegalArgumentException(message);
        }

        return object;
    }

    @NonNull
    public static <T> ArrayList<T> toArrayList(@NonNull List<T> list) {
        // An ArrayList comes back as the same instance, so changes reach the caller's list; any
        // other List is copied.
        return (list instanceof ArrayList) ? (ArrayList<T>) list : new ArrayList<>(list);
    }

    public static boolean isNumber(String value) {
        // Signs and decimal points fail the digit check, and an empty string gives true.
        for (int i = 0; i < value.length(); i++) {
            if (!Character.isDigit(value.charAt(i))) {
                return false;
            }
        }

        return true;
    }

    public static <K, V> Map<K, V> mapOf(Object... data) {
        // Arguments alternate key, value, key, value; a later duplicate key overwrites the earlier
        // one, and the map returned is read-only.
        Map map = new HashMap<>();
        for (int i = 0; i < data.length; i+=2) {
            map.put(data[i], data[i + 1]);
        }

        return Collections.unmodifiableMap(map);
    }

    public static String toHumanReadableValue(long value) {
        if (value < 1000) {
            return String.valueOf(value);
        }

        // Tries thousands, then millions, and takes the first unit whose quotient is under 1000:
        // 1500 gives "1.5 K", 2000 gives "2 K", and 1250000 gives "1.2 M". A thousand million or
        // more falls through to plain digits.
        long[] thresholds = new long[] { 1000, 1000 * 1000 };
        String[] suffixes = new String[] { " K", " M" };
        for (int i = 0; i < thresholds.length; i++) {
            long division = value / thresholds[i];
            long remainder = value % thresholds[i];

            if (division < 1000) {
                return toOneDecimalString(division, remainder / (double) thresholds[i]) + suffixes[i];
            }
        }

        return String.valueOf(value);
    }

    private static String toOneDecimalString(long whole, double fraction) {
        // if the first fractional digit is zero return the whole part only
        int firstDecimalDigit = (int) (fraction * 10);

        return (firstDecimalDigit == 0) ? String.valueOf(whole) : (whole + "." + firstDecimalDigit);
    }

    private DataUtils() {
        // hide constructor
    }
}
