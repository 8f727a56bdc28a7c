package mobi.prironix.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.util.TypedValue;

/**
 * Screen size class, orientation and unit conversion, so layouts can hide secondary views on small
 * screens.
 */
public final class DimensionUtils {

    /**
     * Declared in increasing size order: callers compare sizes with compareTo and ordinal.
     */
    public enum ScreenSize {
        small, normal, large, xlarge
    }

    public enum ScreenOrientation {
        portrait, landscape
    }

    /**
     * An undefined size class counts as normal, so callers always get a value.
     */
    @NonNull
    public static ScreenSize getScreenSize(Context context) {
        switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return ScreenSize.small;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return ScreenSize.large;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return ScreenSize.xlarge;
            default:
                return ScreenSize.normal;
        }
    }

    @NonNull
    public static ScreenOrientation getScreenOrientation(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ScreenOrientation.landscape : ScreenOrientation.portrait;
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Follows the user's font scale, so spacing next to text grows with the text.
     */
    public static int spToPx(Context context, int sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()));
    }

    private DimensionUtils() {
    }
}
