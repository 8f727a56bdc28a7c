/*
 * Adapter that shows each EnumItem's caption. The closed and drop-down views both go through
 * getTextView, and the layout for each comes from an overridable hook, so a subclass can change
 * layouts without changing the binding.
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

import java.util.List;

import mobi.prironix.common.model.item.EnumItem;
import mobi.prironix.driver.R;

public class SimpleEnumItemSpinnerAdapter<T> extends ArrayAdapter<EnumItem<T>> {

    private final LayoutInflater inflater;

    public SimpleEnumItemSpinnerAdapter(
            @NonNull final Context context,
            @NonNull final EnumItem<T>[] enumItems) {

        // The resource passed to ArrayAdapter only sets its defaults; views are built in
        // getTextView from the hook layouts.
        super(context, android.R.layout.simple_spinner_item, enumItems);
        inflater = LayoutInflater.from(context);
    }

    public SimpleEnumItemSpinnerAdapter(
            @NonNull final Context context,
            @NonNull final List<EnumItem<T>> enumItems) {

        super(context, android.R.layout.simple_spinner_item, enumItems);
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable final View convertView, @NonNull final ViewGroup parent) {
        return getTextView(position, convertView, parent, getViewLayoutResource());
    }

    @Override
    public View getDropDownView(final int position, @Nullable final View convertView, @NonNull final ViewGroup parent) {
        return getTextView(position, convertView, parent, getDropDownViewLayoutResource());
    }

    /**
     * The layout's root must be a TextView because of the cast. The layout argument only matters
     * when inflating; a recycled convertView keeps the layout it was first inflated with.
     */
    private View getTextView(final int position,  final View convertView,  final ViewGroup parent, @LayoutRes final int layoutResource) {
        final EnumItem<T> enumItem = getItem(position);
        final TextView textView;
        if (convertView == null) {
            textView = (TextView) inflater.inflate(layoutResource, parent, false);
        } else {
            textView = (TextView) convertView;
        }
        textView.setText(enumItem.getCaption());
        return textView;
    }

    /**
     * Hooks are read on every bind but only affect views inflated afterwards.
     */
    @LayoutRes
    protected int getDropDownViewLayoutResource() {
        return R.layout.row_spinner_drop_down;
    }

    @LayoutRes
    protected int getViewLayoutResource() {
        return android.R.layout.simple_spinner_item;
    }
}
