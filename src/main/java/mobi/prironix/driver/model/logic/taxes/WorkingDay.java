/*
 * Enumerates weekdays with full and short caption resource ids. deserialize reads a
 * semicolon-separated string of constant names back into an ordered set, and serialize joins days
 * with the same separator.
 */
package mobi.prironix.driver.model.logic.taxes;

import android.support.annotation.StringRes;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import mobi.prironix.common.model.item.EnumItem;
import mobi.prironix.common.utils.DataUtils;
import mobi.prironix.driver.R;

public enum WorkingDay implements EnumItem<WorkingDay> {
    mon(R.string.working_week_day_mon, R.string.working_week_day_mon_short),
    tue(R.string.working_week_day_tue, R.string.working_week_day_tue_short),
    wed(R.string.working_week_day_wed, R.string.working_week_day_wed_short),
    thu(R.string.working_week_day_thu, R.string.working_week_day_thu_short),
    fri(R.string.working_week_day_fri, R.string.working_week_day_fri_short),
    sat(R.string.working_week_day_sat, R.string.working_week_day_sat_short),
    sun(R.string.working_week_day_sun, R.string.working_week_day_sun_short);

    private final int caption;

    private final int shortCaption;

    public static String serialize(Iterable<WorkingDay> days) {
        // Uses ';' to match the separator deserialize splits on.
        return DataUtils.join(days, ";");
    }

    public static Set<WorkingDay> deserialize(String text) {
        if (text == null || text.trim().isEmpty()) {
            // Null, empty or whitespace-only text gives an immutable empty set.
            return Collections.emptySet();
        } else {
            // String.split drops trailing empty pieces, so "mon;" yields just mon, but the inner
            // empty piece in "mon;;fri" reaches valueOf and throws.
            String[] splitTexts = text.split(";");
            // LinkedHashSet keeps input order and collapses duplicates: "fri;mon;fri" gives {fri,
            // mon}.
            Set<WorkingDay> result = new LinkedHashSet<>();
            for (String splitText : splitTexts) {
                // valueOf throws IllegalArgumentException for any unknown or space-padded name
                // such as " mon".
                result.add(WorkingDay.valueOf(splitText));
            }

            return result;
        }
    }

    WorkingDay(@StringRes int caption, @StringRes int shortCaption) {
        this.caption = caption;
        this.shortCaption = shortCaption;
    }

    @Override
    public int getCaption() {
        return caption;
    }

    public int getShortCaption() {
        return shortCaption;
    }
}
