/*
 * Feeds a spinner of fuel stations filtered by fuel type. The full station list is kept aside, and
 * updateListAdapter rebuilds the shown entries from it for one type: one entry per station that
 * sells that type, sorted by price and then by name. The closed spinner and its drop-down both
 * render each entry as a text view holding the name, the formatted price and the unit.
 */
package mobi.prironix.driver.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import mobi.prironix.common.utils.FormatUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.model.local.impl.FuelStationSpinnerTextItem;
import mobi.prironix.driver.model.logic.FuelType;
import mobi.prironix.driver.model.rest.response.items.FuelStationsTextItem;
import mobi.prironix.driver.model.rest.response.items.PriceItem;

public class FuelStationSpinnerAdapter extends ArrayAdapter<FuelStationSpinnerTextItem> {

    private final LayoutInflater inflater;
    private final List<FuelStationsTextItem> allData;


    public FuelStationSpinnerAdapter(@NonNull Context context, @NonNull List<FuelStationsTextItem> data) {
        // Starts empty, so nothing shows until updateListAdapter is called.
        super(context, android.R.layout.simple_spinner_item, new ArrayList<>());
        // The caller's list is stored directly, so changes to it affect the next update.
        this.allData = data;
        this.inflater = LayoutInflater.from(context);
        setNotifyOnChange(false);
    }

    public List<FuelStationSpinnerTextItem> updateListAdapter(FuelType fuelType) {
        // Entries with equal prices and names equal ignoring case compare as 0, so the set keeps
        // only the first one; for example, "North" and "north" both at 1.50 yield a single entry.
        TreeSet<FuelStationSpinnerTextItem> data = new TreeSet<>((o1, o2) -> {
            int result = o1.getPrice().compareTo(o2.getPrice());
            return result == 0 ? o1.getName().compareToIgnoreCase(o2.getName()) : result;
        });

        // Automatic refresh is off, so clear and addAll do not each redraw; the single notify
        // below does.
        clear();
        for (FuelStationsTextItem item : allData) {
            String code = item.getCode();
            String name = item.getName();
            for(PriceItem priceItem : item.getPrices()) {
                // Only the first price of the requested type counts for each station, and stations
                // without that type are left out.
                if (priceItem.getType() == fuelType) {
                    data.add(new FuelStationSpinnerTextItem(code, name, priceItem.getPrice(), priceItem.getUnit()));
                    break;
                }
            }
        }
        addAll(data);
        notifyDataSetChanged();
        // Returns a separate list in the same sorted order the spinner shows.
        return new ArrayList<>(data);
    }

    @Override
    public @NonNull
    View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getTextView(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getTextView(position, convertView, parent, R.layout.row_spinner_drop_down);
    }

    private View getTextView(int position, View convertView, ViewGroup parent, int layout) {
        FuelStationSpinnerTextItem item = getItem(position);

        if (convertView == null) {
            convertView = inflater.inflate(layout, parent, false);
        }
        ((TextView) convertView).setText(getContext().getString(R.string.fuel_station_row_format,
                item.getName(), FormatUtils.format(item.getPrice(), getContext()), item.getUnit()));
        return convertView;
    }
}
