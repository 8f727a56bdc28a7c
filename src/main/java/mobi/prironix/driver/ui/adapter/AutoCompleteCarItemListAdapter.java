/*
 * Renders car suggestions for an auto-complete field as single text views. The primary name is
 * shown in bold, followed by the alternative name in parentheses when one exists.
 */
package mobi.prironix.driver.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import mobi.prironix.driver.R;
import mobi.prironix.driver.model.local.car.CarItem;

public class AutoCompleteCarItemListAdapter<T> extends ArrayAdapter<CarItem> {

    public AutoCompleteCarItemListAdapter(@NonNull Context context, @NonNull List<CarItem> data) {
        super(context, R.layout.row_auto_complete_item, data);
    }

    @Override
    public @NonNull
    View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_auto_complete_item, parent, false);
        }
        // The cast relies on the root of the row layout being a TextView.
        TextView textView = (TextView) convertView;

        CarItem carItem = getItem(position);

        String primaryName = carItem.getFullPrimaryName();
        String alternativeName = carItem.getFullAlternativeName();

        // For example, primary "Alpha" with alternative "Beta" gives "Alpha (Beta)", and a null
        // alternative leaves just "Alpha".
        String fullText = primaryName + (alternativeName != null ? " (" + alternativeName + ")" : "");

        SpannableString ss = new SpannableString(fullText);
        // Bold covers indices 0 to the primary name's length, so the parenthesised part stays
        // regular; exclusive-exclusive keeps the span from growing when text is inserted at its
        // edges.
        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, primaryName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(ss);
        return convertView;
    }
}
