/*
 * Lists selectable driver services, each row with a check box, a caption and optional price-change
 * text, and reports which services are selected. Selection is stored in each DriverServiceItem:
 * the shared check listener reaches the item through view tags set in getView and writes the
 * checked state into it. getCurrentServices then gathers the selected services in list order.
 * updateServiceResponseItem stores a new price change on the matching service and redraws; prices
 * are formatted in the national currency read once at construction.
 */
package mobi.prironix.driver.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.prironix.common.model.logic.CurrencyUnit;
import mobi.prironix.common.model.logic.TravelService;
import mobi.prironix.common.model.order.PriceChange;
import mobi.prironix.common.model.order.ServiceItem;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.storage.UnitsLocalStore;
import mobi.prironix.driver.R;
import mobi.prironix.driver.model.local.DriverServiceItem;
import mobi.prironix.driver.utils.AppUtils;

public class DriverServiceListAdapter extends ArrayAdapter<DriverServiceItem> {

    private final CurrencyUnit currency;
    private final View.OnClickListener onValueChangeClickListener;

    /**
     * Tags chain from check box to value text view to item, which is how one listener serves every
     * row; the value is only shown or hidden for items that have a price change.
     */
    private final CompoundButton.OnCheckedChangeListener checkBoxClickListener = (buttonView, isChecked) -> {
        final TextView tvServiceValue = (TextView) buttonView.getTag();
        final DriverServiceItem item = (DriverServiceItem) tvServiceValue.getTag();
        item.setSelected(isChecked);

        if (item.hasPriceChange()) {
            tvServiceValue.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        }
    };

    public DriverServiceListAdapter(@NonNull Context context,
                                    @NonNull List<DriverServiceItem> data,
                                    @Nullable View.OnClickListener onValueChangeClickListener) {
        super(context, R.layout.row_driver_service_item, data);
        this.currency = LocalStoreFactory.getLocalStore(UnitsLocalStore.class).getNationalCurrency();
        this.onValueChangeClickListener = onValueChangeClickListener;
        // With automatic refresh off, add, remove and clear do not redraw until
        // notifyDataSetChanged is called.
        setNotifyOnChange(false);
    }

    public DriverServiceListAdapter(@NonNull Context context, @NonNull List<DriverServiceItem> data) {
        this(context, data, null);
    }

    @Override
    public @NonNull
    View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final DriverServiceItem item = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_driver_service_item, parent, false);
        }

        // The holder is stored as the row's tag, so a recycled row reuses it instead of looking up
        // its views again.
        ViewHolder vh = (ViewHolder) convertView.getTag();
        if (vh == null) {
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        }
        // Tags are rewritten on each bind so a recycled row points at its current item before
        // setChecked below fires the listener.
        vh.tvServiceValue.setTag(item);
        vh.tvCaption.setText(item.getService().getCode().getCaption());

        vh.cbDriverService.setTag(vh.tvServiceValue);
        vh.cbDriverService.setOnCheckedChangeListener(checkBoxClickListener);

        if (item.hasPriceChange()) {
            vh.tvServiceValue.setText(getServiceValue(item));
            if (onValueChangeClickListener != null) {
                // The clicked view is the value text view, whose tag is the row's item, so the
                // shared listener can tell which service was tapped.
                vh.tvServiceValue.setOnClickListener(onValueChangeClickListener);
            }
        } else {
            vh.tvServiceValue.setText("");
            vh.tvServiceValue.setOnClickListener(null);
            // setOnClickListener makes a view clickable only when given a listener, so
            // clickability from a recycled row is cleared explicitly.
            vh.tvServiceValue.setClickable(false);
        }

        // setChecked fires the listener attached above, which writes this same selection back into
        // the current item because the tags were updated first.
        vh.cbDriverService.setChecked(item.isSelected());
        // The value text shows only for selected rows, whether or not it holds any text.
        vh.tvServiceValue.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);

        return convertView;
    }

    private String getServiceValue(DriverServiceItem item) {
        PriceChange priceChange = item.getService().getPriceChange();
        return AppUtils.getPriceChange(getContext(), priceChange, currency, true);
    }

    public @NonNull
    ArrayList<ServiceItem> getCurrentServices() {
        // Capacity is the total count, an upper bound on the number selected.
        final ArrayList<ServiceItem> data = new ArrayList<>(getCount());
        for (int i = 0; i < getCount(); i++) {
            DriverServiceItem item = getItem(i);
            if (item.isSelected()) {
                data.add(item.getService());
            }
        }
        return data;
    }

    public void updateServiceResponseItem(TravelService travelService, PriceChange priceChange) {
        for (int i = 0; i < getCount(); i++) {
            ServiceItem serviceItem = getItem(i).getService();
            // Codes are compared with ==, and only the first matching service is updated; if none
            // matches, nothing changes and no redraw happens.
            if (serviceItem.getCode() == travelService) {
                serviceItem.setPriceChange(priceChange);
                // The change is inside an item rather than the list, so the adapter must be told
                // explicitly to redraw.
                notifyDataSetChanged();
                return;
            }
        }
    }

    //--------------------------------------- VIEW HOLDER -------------------------------------------

    @SuppressWarnings("WeakerAccess")
    private static final class ViewHolder {
        private final CheckBox cbDriverService;
        private final TextView tvCaption;
        private final TextView tvServiceValue;

        private ViewHolder(View view) {
            this.cbDriverService = view.findViewById(R.id.cb_service_item);
            this.tvCaption = view.findViewById(R.id.tv_caption);
            this.tvServiceValue = view.findViewById(R.id.tv_service_value);
        }
    }
}
