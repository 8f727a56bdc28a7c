/*
 * Enumerates rate price change kinds, each carrying an Android string resource id for its caption.
 * Gson matches the constant names as the JSON values, and RatePriceChange writes the ordinals to
 * parcels, so renaming a constant or reordering them changes both.
 */
package mobi.prironix.common.model.order;

import mobi.prironix.driver.R;

public enum RatePriceChangeType {
    weekend(R.string.tv_rate_weekend_surcharge),
    morning(R.string.tv_rate_peak_hour_morning_surcharge),
    evening(R.string.tv_rate_peak_hour_evening_surcharge),
    night(R.string.tv_rate_night_surcharge),
    bad_weather(R.string.tv_rate_bad_weather_surcharge),
    celebration(R.string.tv_rate_celebration_surcharge),
    universal(R.string.tv_rate_universal_category_surcharge);

    private final int caption;

    RatePriceChangeType(int caption) {
        this.caption = caption;
    }

    public int getCaption() {
        return caption;
    }
}
