/*
 * Shows a list of rate types, plus a "read more" positive button. Each row is drawn from a
 * RateDescriptor with an icon, a header, notes and a recommendation. show() stores the descriptors
 * in the arguments, and setupContent binds them to the private adapter together with the click
 * listener the base class supplies. That listener sends a positive-button event to
 * onReadMoreClicked and any other value, a tapped row position, to onRateSelected. onStart also
 * gives the positive button a handler of its own that calls the listener directly.
 */
package mobi.prironix.driver.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.prironix.common.ui.dialog.BaseAdapterDialog;
import mobi.prironix.driver.R;
import mobi.prironix.driver.model.local.impl.RateDescriptor;

public class RateTypeDialog extends BaseAdapterDialog<RateTypeDialog.RateTypeDialogClickListener> {

    /**
     * Bundle key for the descriptor list.
     */
    private static final String ITEMS = "is";

    private RateTypeDialogClickListener listener;

    public static <T extends Fragment & RateTypeDialogClickListener> void show(@NonNull final T fragment,
                                                                                @Nullable final ArrayList<RateDescriptor> items) {
        final RateTypeDialog dialog = new RateTypeDialog();

        final Bundle args = setupCommonArguments(dialog, null, fragment.getString(R.string.tv_rate_type_select), null, false, 0);
        // The positive button is labelled "read more", not OK.
        args.putInt(OK_BTN_TEXT_RES, R.string.tv_rate_type_read_more);

        args.putParcelableArrayList(ITEMS, items);
        show(fragment.getChildFragmentManager(), dialog, null);
    }

    @Override
    @NonNull
    protected Class<RateTypeDialogClickListener> getListenerClass() {
        return RateTypeDialogClickListener.class;
    }

    @Override
    protected void setListener(@NonNull final RateTypeDialogClickListener listener) {
        this.listener = listener;
    }

    @Override
    @Nullable
    protected DialogInterface.OnClickListener createDialogClickListener() {
        return (dialogInterface, which) -> {
            // BUTTON_POSITIVE is -1, which can never collide with a row index, since row indices
            // start at 0.
            if (DialogInterface.BUTTON_POSITIVE == which) {
                listener.onReadMoreClicked();
            } else {
                // Here which is the tapped row position; tapping the third row, for example,
                // passes 2, which indexes the items list.
                listener.onRateSelected(which);
            }
        };
    }

    @Override
    protected void setupContent(final AlertDialog.Builder builder, final Bundle args, final DialogInterface.OnClickListener listener, final Bundle savedInstanceState) {
        final List<RateDescriptor> items = args.getParcelableArrayList(ITEMS);
        builder.setAdapter(new RateTypeDialogAdapter(getContext(), items), listener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog can return null when no dialog has been created, so the button lookup is
        // guarded.
        final AlertDialog alertDialog = (AlertDialog) getDialog();
        if (alertDialog != null) {
            // Own click handler so "read more" does not close the dialog
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> listener.onReadMoreClicked());
        }
    }

    /**
     * ArrayAdapter over the descriptors, with a custom row layout that shows four fields.
     */
    private static final class RateTypeDialogAdapter extends ArrayAdapter<RateDescriptor> {

        @NonNull
        private final LayoutInflater inflater;

        private RateTypeDialogAdapter(@NonNull final Context context, @NonNull final List<RateDescriptor> items) {
            super(context, R.layout.row_rate_type_list_item, items);
            inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public View getView(final int position, @Nullable View convertView, @NonNull final ViewGroup parent) {
            final RateDescriptor item = getItem(position);

            // Recycled rows are reused, so a new row is inflated only when none is offered.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.row_rate_type_list_item, parent, false);

            // The holder is cached in the row's tag, so the four findViewById lookups run once per
            // row view, not once per bind.
            final ViewHolder holder = ViewHolder.getHolder((ViewGroup) convertView);

            holder.ivIcon.setImageResource(item.getIcon());

            holder.tvHeader.setText(item.getHeader());
            holder.tvNotes.setText(item.getNotes());
            holder.tvRecommend.setText(item.getRecommend());
            return convertView;
        }

        private static final class ViewHolder {

            @NonNull
            private static ViewHolder getHolder(@NonNull final ViewGroup convertView) {
                // The first bind of a fresh row finds no tag, so it creates the holder and stores
                // it on the row.
                ViewHolder holder = (ViewHolder) convertView.getTag();
                if (holder == null) {
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                }
                return holder;
            }
            @Nullable
            private final ImageView ivIcon;
            @Nullable
            private final TextView tvHeader;
            @Nullable
            private final TextView tvNotes;
            @Nullable
            private final TextView tvRecommend;

            /**
             * The view IDs are looked up once, when the holder is created.
             */
            private ViewHolder(@NonNull final View rowView) {
                ivIcon = (ImageView) rowView.findViewById(R.id.iv_icon);

                tvHeader = (TextView) rowView.findViewById(R.id.tv_header);
                tvNotes = (TextView) rowView.findViewById(R.id.tv_notes);
                tvRecommend = (TextView) rowView.findViewById(R.id.tv_recommend);
            }
        }
    }

    public interface RateTypeDialogClickListener {
        void onReadMoreClicked();

        /**
         * tariffPosition is the index of the tapped row in the descriptor list.
         */
        void onRateSelected(final int tariffPosition);
    }
}
