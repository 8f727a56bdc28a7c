/*
 * Spinner adapter that shows each TextItem's getValue() text, using the platform spinner item for
 * the closed view and R.layout.row_spinner_drop_down for drop-down rows; both go through
 * getTextView.
 */
package mobi.prironix.common.ui.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import mobi.prironix.common.model.item.TextItem;
import mobi.prironix.driver.R;

public class SimpleTextSpinnerAdapter extends ArrayAdapter<TextItem<?>> {

    private final LayoutInflater inflater;

    public SimpleTextSpinnerAdapter(
            @NonNull final Context context,
            @NonNull final TextItem<?>[] items) {

        super(context, android.R.layout.simple_spinner_item, items);
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable final View convertView, @NonNull final ViewGroup parent) {
        return getTextView(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(final int position, @Nullable final View convertView, @NonNull final ViewGroup parent) {
        return getTextView(position, convertView, parent, R.layout.row_spinner_drop_down);
    }

    /**
     * Inflates layoutResource only when convertView is null and assumes its root is a TextView; a
     * recycled view is reused as it is.
     */
    private View getTextView(final int position,  final View convertView,  final ViewGroup parent, @LayoutRes final int layoutResource) {
        final TextItem<?> textItem = getItem(position);
        final TextView textView;
        if (convertView == null) {
            textView = (TextView) inflater.inflate(layoutResource, parent, false);
        } else {
            textView = (TextView) convertView;
        }
        textView.setText(textItem.getValue());
        return textView;
    }
}
