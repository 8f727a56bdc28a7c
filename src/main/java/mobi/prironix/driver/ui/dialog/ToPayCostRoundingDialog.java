/*
 * A single-choice dialog for picking a ToPayCostRound value. show() passes the current value as
 * its enum ordinal. setupContent maps that ordinal back to the enum, builds an adapter over all
 * enum values in declaration order and preselects the same index. Each row shows a checked label
 * built with the national currency and an optional description. A row tap reports the enum at that
 * position to the listener and then dismisses the dialog explicitly.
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
import android.widget.CheckedTextView;
import android.widget.TextView;

import mobi.prironix.common.model.logic.CurrencyUnit;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.storage.UnitsLocalStore;
import mobi.prironix.common.ui.dialog.BaseAdapterDialog;
import mobi.prironix.driver.R;
import mobi.prironix.driver.model.logic.ToPayCostRound;

public class ToPayCostRoundingDialog extends BaseAdapterDialog<ToPayCostRoundingDialog.ToPayCostRoundingDialogClickListener> {

    private static final String SELECTED = "s";

    private EnumAdapter adapter;
    private ToPayCostRoundingDialogClickListener listener;

    public static <T extends Fragment & ToPayCostRoundingDialogClickListener> void show(@NonNull final T fragment,
                                                                                             @NonNull final ToPayCostRound value) {
        final ToPayCostRoundingDialog dialog = new ToPayCostRoundingDialog();

        final Bundle args = setupCommonArguments(dialog, null, fragment.getString(R.string.rounding_select), null, false, 0);

        // Stored as an ordinal and mapped back through values() in setupContent, so the adapter
        // row positions equal the ordinals.
        args.putInt(SELECTED, value.ordinal());
        show(fragment.getChildFragmentManager(), dialog, null);
    }

    @Override
    @NonNull
    protected Class<ToPayCostRoundingDialogClickListener> getListenerClass() {
        return ToPayCostRoundingDialogClickListener.class;
    }

    @Override
    protected void setListener(@NonNull final ToPayCostRoundingDialogClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void setupContent(final AlertDialog.Builder builder, final Bundle args, final DialogInterface.OnClickListener listener, final Bundle savedInstanceState) {
        // If the key is missing, the default 0 selects the first constant. Ordinal 2, for example,
        // yields values()[2].
        final ToPayCostRound selected = ToPayCostRound.values()[args.getInt(SELECTED, 0)];
        adapter = new EnumAdapter(getContext(), selected);
        // The preselected row index is the ordinal itself, because the adapter lists values() in
        // order.
        builder.setSingleChoiceItems(adapter, selected.ordinal(), listener);
    }

    @Override
    @Nullable
    protected DialogInterface.OnClickListener createDialogClickListener() {
        return (dialogInterface, which) -> {
            // which is the row index, so getItem(which) equals values()[which].
            listener.onToPayCostRoundSelected(adapter.getItem(which));
            // The dialog is dismissed here, because a tap on a single-choice item does not close
            // an AlertDialog by itself.
            dismiss();
        };
    }

    private static final class EnumAdapter extends ArrayAdapter<ToPayCostRound> {

        @NonNull
        private final LayoutInflater inflater;
        @NonNull
        private final CurrencyUnit currency;

        /**
         * Initial value; only its row is drawn checked, and since a tap closes the dialog the
         * check never has to move.
         */
        private final ToPayCostRound selected;

        private EnumAdapter(@NonNull final Context context, final ToPayCostRound selected) {
            // The rows are every constant of ToPayCostRound, in declaration order.
            super(context, R.layout.row_to_pay_cost_rounding_item, ToPayCostRound.values());
            inflater = LayoutInflater.from(context);
            // The national currency is read once per adapter and used to build every row label.
            currency = LocalStoreFactory.getLocalStore(UnitsLocalStore.class).getNationalCurrency();
            this.selected = selected;
        }

        @NonNull
        @Override
        public View getView(final int position, @Nullable View convertView, @NonNull final ViewGroup parent) {
            final ToPayCostRound item = getItem(position);
            final ViewHolder holder;

            // A fresh row gets a new holder stored in its tag; a recycled row reuses the holder
            // already stored there.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_to_pay_cost_rounding_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.value.setChecked(selected == item);
            holder.value.setText(item.getLabel(getContext(), currency));
            int descriptionRes = item.getDescription();
            // A value of -1 means no description. Both branches set the visibility, because a
            // recycled row may still show notes from its previous item.
            if(descriptionRes != -1) {
                holder.notes.setText(descriptionRes);
                holder.notes.setVisibility(View.VISIBLE);
            } else {
                holder.notes.setVisibility(View.GONE);
            }
            return convertView;
        }

        private static final class ViewHolder {

            private final CheckedTextView value;
            private final TextView notes;

            private ViewHolder(final View view) {
                value = (CheckedTextView) view.findViewById(R.id.tv_checked_value);
                notes = (TextView) view.findViewById(R.id.tv_notes);
            }
        }
    }

    public interface ToPayCostRoundingDialogClickListener {

        void onToPayCostRoundSelected(@NonNull final ToPayCostRound value);
    }
}
