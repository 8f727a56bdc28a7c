/*
 * Shows a list of strings as single-choice radio rows and tells the host fragment which position
 * was tapped. show stores the items and the preselected index in the argument bundle. setupContent
 * wraps the items in an ArrayAdapter and hands over the click listener, which forwards the
 * position and then dismisses, so a single tap both reports the choice and closes the dialog.
 */
package mobi.prironix.common.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;

import mobi.prironix.driver.R;

public class SingleChoiceDialog extends BaseAdapterDialog<SingleChoiceDialog.SingleChoiceClickListener> {

    public static <T extends Fragment & SingleChoiceClickListener>
    void show(@NonNull T fragment,
              final @NonNull String title,
              @Nullable String message,
              final @NonNull String[] items,
              final int selectedIndex) {
        final SingleChoiceDialog dlg = new SingleChoiceDialog();
        // The title goes in the slot where the other dialogs pass their id, and it is also used as
        // the fragment tag.
        final Bundle args = setupCommonArguments(dlg, title, message, null, true, 0);

        args.putStringArray(ITEMS, items);
        args.putInt(SELECTED_INDEX, selectedIndex);

        show(fragment.getChildFragmentManager(), dlg, title);
    }

    public interface SingleChoiceClickListener {
        void onSingleChoiceDialogItemClicked(@NonNull String idDialog, int which);
    }

    @NonNull
    @Override
    protected Class<SingleChoiceClickListener> getListenerClass() {
        return SingleChoiceClickListener.class;
    }

    @Override
    protected void setListener(@NonNull SingleChoiceClickListener listener) {
        this.listener = listener;
    }

    private static final String SELECTED_INDEX = "si";
    private static final String ITEMS = "is";

    private SingleChoiceClickListener listener;

    @Override
    protected void setupContent(AlertDialog.Builder builder, Bundle args, DialogInterface.OnClickListener clickListener, Bundle savedInstanceState) {
        final String[] items = args.getStringArray(ITEMS);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.row_enum_item, items);
        int selectedIndex = args.getInt(SELECTED_INDEX, -1);
        // An out-of-range index becomes -1, which means no row is preselected. For example, with
        // three items, 3 or -5 both give -1, while 2 checks the last row.
        if (selectedIndex < 0 || selectedIndex >= items.length) selectedIndex = -1;
        builder.setSingleChoiceItems(adapter, selectedIndex, clickListener);
    }

    @Override
    @Nullable
    protected DialogInterface.OnClickListener createDialogClickListener() {
        return (dialog, which) -> {
            // which is the position of the tapped row in items.
            listener.onSingleChoiceDialogItemClicked(getIdDialog(), which);
            dismiss();
        };
    }

}
