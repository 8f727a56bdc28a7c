/*
 * Keeps the binding from SimpleEnumItemSpinnerAdapter but renders the closed views with
 * R.layout.row_enum_item, leaving the drop-down layout unchanged. The layout's root must be a
 * TextView, because getTextView casts to one.
 */
package mobi.prironix.common.ui.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;

import java.util.List;

import mobi.prironix.common.model.item.EnumItem;
import mobi.prironix.driver.R;

public class SimpleEnumItemRadioGroupAdapter<T> extends SimpleEnumItemSpinnerAdapter<T> {

    public SimpleEnumItemRadioGroupAdapter(
            @NonNull final Context context,
            @NonNull final EnumItem<T>[] items) {

        super(context, items);
    }

    public SimpleEnumItemRadioGroupAdapter(
            @NonNull final Context context,
            @NonNull final List<EnumItem<T>> items) {

        super(context, items);
    }


    @Override
    @LayoutRes
    protected int getViewLayoutResource() {
        return R.layout.row_enum_item;
    }
}
