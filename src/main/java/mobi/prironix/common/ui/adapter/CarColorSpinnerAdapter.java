/*
 * Spinner adapter for CarColor values. The closed spinner shows the caption in the platform
 * spinner item. Each drop-down row shows the caption next to a swatch filled from the color's hex
 * string, with a black border. Drop-down rows keep their child views in a ViewHolder stored as the
 * view tag.
 */
package mobi.prironix.common.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import mobi.prironix.common.model.logic.CarColor;
import mobi.prironix.driver.R;

public class CarColorSpinnerAdapter extends ArrayAdapter<CarColor> {

    private final LayoutInflater inflater;

    public CarColorSpinnerAdapter(
            @NonNull final Activity activity,
            @NonNull final List<CarColor> carColors) {

        super(activity, android.R.layout.simple_spinner_item, carColors);
        this.inflater = activity.getLayoutInflater();
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull final ViewGroup parent) {
        final CarColor carColor = getItem(position);
        final TextView textView;
        // A recycled view is assumed to be the TextView this method inflated earlier.
        if (convertView == null) {
            textView = (TextView) inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
        } else {
            textView = (TextView) convertView;
        }
        textView.setText(carColor.getCaption());
        return textView;
    }

    @Override
    public View getDropDownView(final int position, @Nullable View convertView, @NonNull final ViewGroup parent) {
        final CarColor carColor = getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_color_drop_down, parent, false);
        }
        // A recycled row already carries its holder, so findViewById runs once per inflated row.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder((ViewGroup) convertView);
            convertView.setTag(viewHolder);
        }
        viewHolder.tvValue.setText(carColor.getCaption());
        // A new drawable on each bind keeps recycled rows from sharing one background.
        // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB and throws
        // IllegalArgumentException for anything it cannot parse. The stroke width is 2 pixels, not
        // dp.
        final GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor(carColor.getHexColor()));
        gradientDrawable.setStroke(2, Color.BLACK);
        viewHolder.vColor.setBackground(gradientDrawable);
        return convertView;
    }

    private static final class ViewHolder {

        private final View vColor;
        private final TextView tvValue;

        private ViewHolder(final ViewGroup root) {
            vColor = root.findViewById(R.id.v_color);
            tvValue = (TextView) root.findViewById(R.id.tv_value);
        }
    }
}
