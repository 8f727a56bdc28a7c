/*
 * Shows a summary of a Rate for a given taxi Category: a rate-type heading, a list of
 * caption/value rows for each tariff field that is set, and a fuel note that is shown or hidden.
 * Every constructor runs init, which inflates the container layout and caches the views and the
 * national currency. setData clears the rows, sets the heading, asks buildItems for the ordered
 * Item list and turns each item into a view through createRowItem. Items carry either a number
 * with a unit or a PriceChange, whose caption and text are built from its vector.
 */
package mobi.prironix.driver.ui.module;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.prironix.common.component.UnitFactory;
import mobi.prironix.common.model.Unit;
import mobi.prironix.common.model.logic.Category;
import mobi.prironix.common.model.logic.CurrencyUnit;
import mobi.prironix.common.model.logic.RateType;
import mobi.prironix.common.model.logic.VectorChangeType;
import mobi.prironix.common.model.order.PriceChange;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.storage.UnitsLocalStore;
import mobi.prironix.common.utils.FormatUtils;
import mobi.prironix.common.utils.UiUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.model.rest.common.Rate;
import mobi.prironix.driver.utils.AppUtils;

public class Resume6RatesContainer extends LinearLayout {
    /**
     * Initialized before init runs, since field initializers execute right after the super
     * constructor.
     */
    private final UnitsLocalStore unitsLocalStore = LocalStoreFactory.getLocalStore(UnitsLocalStore.class);
    private LayoutInflater layoutInflater;
    private ViewGroup dataContainer;
    private TextView tvRateType;
    private ViewGroup assignToFuelContainer;
    private CurrencyUnit currency;

    public Resume6RatesContainer(Context context) {
        super(context);
        init();
    }

    public Resume6RatesContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Resume6RatesContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Resume6RatesContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    private void init() {
        layoutInflater = LayoutInflater.from(getContext());
        // Snapshot of the currency; every money row and every PriceChange row uses it.
        currency = unitsLocalStore.getNationalCurrency();
        inflate(getContext(), R.layout.view_signup_5_rates_container, this);
        dataContainer = (ViewGroup) findViewById(R.id.data_container);
        tvRateType = (TextView) findViewById(R.id.tv_rate_type);
        assignToFuelContainer = (ViewGroup) findViewById(R.id.assign_to_fuel_container);
    }

    public void setData(@NonNull Rate rate, @NonNull Category taxiCategory) {
        // Rows are cleared before the heading is set, so if getRateTypeName throws for an
        // unsupported type the container is left empty rather than showing old rows.
        dataContainer.removeAllViews();
        tvRateType.setText(getContext().getString(R.string.tv_rate_type, getRateTypeName(rate.getRateType())));
        List<Item> items = buildItems(rate, taxiCategory);
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            dataContainer.addView(createRowItem(item));
        }
        // GONE rather than INVISIBLE, so the note takes no space when the rate is not tied to
        // fuel.
        assignToFuelContainer.setVisibility(rate.isAssignToFuel() ? VISIBLE : GONE);
    }

    /**
     * Builds rows in display order; only the minimum cost row is unconditional, and every other
     * field is added only when its presence flag is true or its getter is non-null.
     */
    private List<Item> buildItems(Rate rate, Category taxiCategory) {
        // 17 is the row count when every condition holds: min cost, two min-cost inclusions, four
        // city and out-of-city prices, two delivery prices, waiting price, free waiting, five time
        // and weather changes and the universal change.
        List<Item> items = new ArrayList<>(17);
        items.add(new Item(getContext().getString(R.string.tv_rate_min_cost), rate.getMinCost(), currency));
        if (rate.isKmInMinCostPresent()) {
            // Distance included in the minimum cost uses the stored distance unit, while
            // minute-based fields use UnitFactory.min().
            items.add(new Item(getContext().getString(R.string.tv_rate_km_in_min_cost), rate.getKmInMinCost(), unitsLocalStore.getDistanceUnit()));
        }
        if (rate.isMinInMinCostPresent()) {
            items.add(new Item(getContext().getString(R.string.tv_rate_min_in_min_cost), rate.getMinInMinCost(), UnitFactory.min()));
        }
        if (rate.getPricePerKmInCity() != null) {
            items.add(new Item(getContext().getString(R.string.tv_rate_price_per_km_in_city), rate.getPricePerKmInCity(), currency));
        }
        if (rate.getPricePerMinInCity() != null) {
            items.add(new Item(getContext().getString(R.string.tv_rate_price_per_min_in_city), rate.getPricePerMinInCity(), currency));
        }
        if (rate.getPricePerKmOutCity() != null) {
            items.add(new Item(getContext().getString(R.string.tv_rate_price_per_km_out_city), rate.getPricePerKmOutCity(), currency));
        }
        if (rate.getPricePerMinOutCity() != null) {
            items.add(new Item(getContext().getString(R.string.tv_rate_price_per_min_out_city), rate.getPricePerMinOutCity(), currency));
        }
        if (rate.isDeliveryPricePerKmPresent()) {
            items.add(new Item(getContext().getString(R.string.tv_rate_delivery_price_per_km), rate.getDeliveryPricePerKm(), currency));
        }
        if (rate.isDeliveryPricePerMinPresent()) {
            items.add(new Item(getContext().getString(R.string.tv_rate_delivery_price_per_min), rate.getDeliveryPricePerMin(), currency));
        }

        if (rate.getWaitingPrice() != null) {
            items.add(new Item(getContext().getString(R.string.tv_rate_waiting_price), rate.getWaitingPrice(), currency));
        }
        if (rate.getFreeWaitingTime() != null) {
            items.add(new Item(getContext().getString(R.string.tv_rate_free_waiting), rate.getFreeWaitingTime(), UnitFactory.min()));
        }
        if (rate.getPeakHourMorningPriceChange() != null) {
            // PriceChange rows pass a null unit; createRowItem formats them by currency, so that
            // unit is never read.
            items.add(new Item(getPriceChangeCaption(rate.getPeakHourMorningPriceChange(), R.string.tv_rate_peak_hour_morning_surcharge), rate.getPeakHourMorningPriceChange(), null));
        }
        if (rate.getPeakHourEveningPriceChange() != null) {
            items.add(new Item(getPriceChangeCaption(rate.getPeakHourEveningPriceChange(), R.string.tv_rate_peak_hour_evening_surcharge), rate.getPeakHourEveningPriceChange(), null));
        }
        if (rate.getNightPriceChange() != null) {
            items.add(new Item(getPriceChangeCaption(rate.getNightPriceChange(), R.string.tv_rate_night_surcharge), rate.getNightPriceChange(), null));
        }
        if (rate.getWeekendPriceChange() != null) {
            items.add(new Item(getPriceChangeCaption(rate.getWeekendPriceChange(), R.string.tv_rate_weekend_surcharge), rate.getWeekendPriceChange(), null));
        }
        if (rate.getBadWeatherPriceChange() != null) {
            items.add(new Item(getPriceChangeCaption(rate.getBadWeatherPriceChange(), R.string.tv_rate_bad_weather_surcharge), rate.getBadWeatherPriceChange(), null));
        }
        // The universal category change is shown only for that category, even when the rate
        // defines it.
        if (taxiCategory == Category.universal && rate.getUniversalCategoryPriceChange() != null) {
            items.add(new Item(getPriceChangeCaption(rate.getUniversalCategoryPriceChange(), R.string.tv_rate_universal_category_surcharge), rate.getUniversalCategoryPriceChange(), null));
        }


        return items;
    }

    /**
     * Fills the given caption string with the surcharge word when the vector is surcharge and with
     * the discount word for any other vector, then capitalizes the result; for example a night
     * change with a discount vector gives the night caption filled with the discount word.
     */
    private String getPriceChangeCaption(PriceChange priceChange, int resId) {
        return UiUtils.capitalize(getContext().getString(resId, priceChange.getVector() == VectorChangeType.surcharge ? getContext().getString(R.string.tv_surcharge) : getContext().getString(R.string.tv_discount)));
    }


    /**
     * Maps the three supported rate types to display names; any other value, null included, falls
     * through to the exception because null never equals a constant.
     */
    private String getRateTypeName(RateType rateType) {
        if (rateType == RateType.dynamic) {
            return getContext().getString(R.string.item_rate_type_dyna);
        } else if (rateType == RateType.distance) {
            return getContext().getString(R.string.item_rate_type_km);
        } else if (rateType == RateType.time) {
            return getContext().getString(R.string.item_rate_type_time);
        } else {
            throw new IllegalArgumentException("Unsupported type: " + rateType);
        }
    }

    private View createRowItem(Item item) {
        View view = layoutInflater.inflate(R.layout.row_caption_value_item, null);
        TextView tvCaption = (TextView) view.findViewById(R.id.tv_caption);
        TextView tvValue = (TextView) view.findViewById(R.id.tv_value);
        tvCaption.setText(item.caption);
        // PriceChange is tested before Number so tariff changes get the currency-aware text; plain
        // numbers use item.unit, and any other value is converted with String.valueOf, which gives
        // "null" for null.
        if (item.value instanceof PriceChange) {
            tvValue.setText(AppUtils.getPriceChange(getContext(), (PriceChange) item.value, currency, false));
        } else if (item.value instanceof Number) {
            tvValue.setText(FormatUtils.format(getContext(), (Number) item.value, item.unit));
        } else {
            tvValue.setText(FormatUtils.format(getContext(), String.valueOf(item.value), item.unit));
        }
        return view;
    }

    /**
     * Immutable row description; unit is null for PriceChange values.
     */
    private static class Item {
        private final String caption;
        private final Object value;
        private final Unit unit;

        private Item(String caption, Object value, Unit unit) {
            this.caption = caption;
            this.value = value;
            this.unit = unit;
        }
    }
}
