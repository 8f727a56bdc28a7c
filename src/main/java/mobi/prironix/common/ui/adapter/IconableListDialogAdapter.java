/*
 * Dialog-list adapter that pairs each string with the drawable resource id at the same index in
 * images, drawn at the text's start with padding derived from 12sp. images must be at least as
 * long as items, or images.get(position) throws IndexOutOfBoundsException.
 */
package mobi.prironix.common.ui.adapter;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import mobi.prironix.common.utils.DimensionUtils;

public class IconableListDialogAdapter extends ArrayAdapter<String> {

    private final List<Integer> images;

    public IconableListDialogAdapter(final Context context, final List<String> items, final List<Integer> images) {
        super(context, android.R.layout.select_dialog_item, items);
        this.images = images;
    }

    @NonNull
    @Override
    public View getView(final int position, final View convertView, @NonNull final ViewGroup parent) {
        // super.getView inflates or reuses select_dialog_item and sets the text; only the icon and
        // its padding are added here.
        final View view = super.getView(position, convertView, parent);
        final TextView textView = (TextView) view.findViewById(android.R.id.text1);
        // API 17 and up use the relative variant so the icon sits on the start side in
        // right-to-left layouts; older versions always put it on the left.
        if (Build.VERSION.SDK_INT >= 17) {
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(images.get(position), 0, 0, 0);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(images.get(position), 0, 0, 0);
        }
        textView.setCompoundDrawablePadding(DimensionUtils.spToPx(getContext(), 12));
        return view;

    }

}
