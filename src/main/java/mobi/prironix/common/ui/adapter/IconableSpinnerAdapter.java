/*
 * Spinner adapter for IconableItem. The closed view shows only the text in the platform spinner
 * item, while drop-down rows show the text with the item's icon at the start and padding derived
 * from 12sp.
 */
package mobi.prironix.common.ui.adapter;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import mobi.prironix.common.model.item.IconableItem;
import mobi.prironix.common.utils.DimensionUtils;

public class IconableSpinnerAdapter extends ArrayAdapter<IconableItem> {

    private final LayoutInflater inflater;

    public IconableSpinnerAdapter(final Context context, final IconableItem[] items) {
        super(context, android.R.layout.select_dialog_item, items);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getDropDownView(final int position, @Nullable final View convertView, @NonNull final ViewGroup parent) {
        // super.getView builds the row from select_dialog_item, the resource given to the
        // constructor, and fills it with the item's toString(); the next lines overwrite that with
        // getText().
        final View view = super.getView(position, convertView, parent);
        final TextView textView = (TextView) view.findViewById(android.R.id.text1);
        final IconableItem iconableItem = getItem(position);
        // A drawable resource id; passing 0 for the other three sides clears any drawable a
        // recycled row had there.
        final int icon = iconableItem.getIcon();
        textView.setText(iconableItem.getText());
        if (Build.VERSION.SDK_INT >= 17) {
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        }
        textView.setCompoundDrawablePadding(DimensionUtils.spToPx(getContext(), 12));
        return view;

    }

    @NonNull
    @Override
    public View getView(final int position, final View convertView, @NonNull final ViewGroup parent) {
        // A new view is inflated only when there is nothing to recycle; a recycled view is assumed
        // to be a TextView.
        if (convertView == null) {
            final TextView textView = (TextView) inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
            textView.setText(getItem(position).getText());
            return textView;
        } else {
            ((TextView) convertView).setText(getItem(position).getText());
            return convertView;
        }
    }
}
