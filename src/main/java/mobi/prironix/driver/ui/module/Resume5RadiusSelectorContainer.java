/*
 * Shows a radius summary: one caption/value row for the base radius and, when present, one extra
 * row per RadiusExtraSelector with its price and radius. Every constructor runs init, which
 * inflates the container layout into this view and caches the inflater, the data container and the
 * national currency. setData clears the container and rebuilds all rows, so calling it again
 * replaces the content.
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

import mobi.prironix.common.model.Unit;
import mobi.prironix.common.model.logic.CurrencyUnit;
import mobi.prironix.common.model.order.PriceChange;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.storage.UnitsLocalStore;
import mobi.prironix.common.ui.view.UnitView;
import mobi.prironix.common.utils.FormatUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.model.rest.common.RadiusExtraSelector;
import mobi.prironix.driver.model.rest.common.RadiusSelector;
import mobi.prironix.driver.utils.AppUtils;

public class Resume5RadiusSelectorContainer extends LinearLayout {
    /**
     * Field initializers run after the super constructor returns and before init, so the store is
     * ready when init reads from it.
     */
    private final UnitsLocalStore unitsLocalStore = LocalStoreFactory.getLocalStore(UnitsLocalStore.class);
    private LayoutInflater layoutInflater;
    private ViewGroup dataContainer;
    private CurrencyUnit currency;

    public Resume5RadiusSelectorContainer(Context context) {
        super(context);
        init();
    }

    public Resume5RadiusSelectorContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Resume5RadiusSelectorContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Resume5RadiusSelectorContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    private void init() {
        layoutInflater = LayoutInflater.from(getContext());
        // Read once here; rows built by createRowItem use this snapshot, while the extra rows in
        // setData ask the store again on each call.
        currency = unitsLocalStore.getNationalCurrency();
        inflate(getContext(), R.layout.view_signup_6_radius_selector_container, this);
        dataContainer = (ViewGroup) findViewById(R.id.data_container);
    }

    public void setData(@NonNull RadiusSelector radiusSelector) {
        // Clearing first keeps a second call from appending a duplicate set of rows.
        dataContainer.removeAllViews();
        // The base radius row always comes first and uses the stored distance unit; it goes
        // through createRowItem, so its text depends on the runtime type that getRadius() returns.
        dataContainer.addView(createRowItem(new Item(getContext().getString(R.string.tv_rate_radius_visibility), radiusSelector.getRadius(), unitsLocalStore.getDistanceUnit())));
        if (radiusSelector.hasExtra()) {
            for (RadiusExtraSelector extra : radiusSelector.getExtra()) {
                // Extra rows use their own layout and are filled directly rather than through
                // Item.
                View view = layoutInflater.inflate(R.layout.row_additional_radius_viewable, null);
                ((UnitView) view.findViewById(R.id.uv_price)).setValue(extra.getPrice(), unitsLocalStore.getNationalCurrency());
                ((TextView) view.findViewById(R.id.tv_radius)).setText(FormatUtils.format(getContext(), extra.getRadius(), unitsLocalStore.getDistanceUnit()));
                dataContainer.addView(view);
            }
        }
    }

    private View createRowItem(Item item) {
        View view = layoutInflater.inflate(R.layout.row_caption_value_item, null);
        TextView tvCaption = (TextView) view.findViewById(R.id.tv_caption);
        TextView tvValue = (TextView) view.findViewById(R.id.tv_value);
        tvCaption.setText(item.caption);
        // Dispatch on the runtime type of the value: a PriceChange uses the cached currency and
        // ignores item.unit, a Number is formatted with item.unit, and anything else is turned
        // into a string first, so a null value becomes the text "null".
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
     * Immutable caption, value and unit for one row built by createRowItem.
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
