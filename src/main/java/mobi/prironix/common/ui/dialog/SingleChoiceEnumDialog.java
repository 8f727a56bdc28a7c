/*
 * Shows every constant of an EnumItem enum as a radio row and reports the chosen position to the
 * host fragment. show stores the enum's Class and, when an item is given, its ordinal.
 * setupContent rebuilds the constant array from that Class, wraps it in a
 * SimpleEnumItemRadioGroupAdapter and preselects the stored ordinal. Tapping a row forwards its
 * position and dismisses the dialog.
 */
package mobi.prironix.common.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import mobi.prironix.common.model.item.EnumItem;
import mobi.prironix.common.ui.adapter.SimpleEnumItemRadioGroupAdapter;

public class SingleChoiceEnumDialog<E extends EnumItem<E>>
        extends BaseAdapterDialog<SingleChoiceEnumDialog.SingleChoiceEnumClickListener> {

    public static <T extends Fragment & SingleChoiceEnumClickListener, E extends EnumItem<E>>
    void show(@NonNull T fragment,
              final @NonNull String idDialog,
              @Nullable String title,
              final @NonNull Class<E> enumClass,
              @Nullable E item) {
        final SingleChoiceEnumDialog<E> dlg = new SingleChoiceEnumDialog<>();
        final Bundle args = setupCommonArguments(dlg, idDialog, title, null, true, 0);

        // The Class object itself is stored, since Class is Serializable, so the constant list can
        // be rebuilt from the arguments.
        args.putSerializable(CLASS, enumClass);
        // A null item leaves SELECTED_INDEX unset, which setupContent reads as -1, so no row is
        // preselected.
        if (item != null)
            args.putInt(SELECTED_INDEX, item.ordinal());

        show(fragment.getChildFragmentManager(), dlg, idDialog);
    }

    public interface SingleChoiceEnumClickListener {
        void onSingleChoiceEnumDialogItemClicked(@NonNull String idDialog, int which);
    }

    @NonNull
    @Override
    protected Class<SingleChoiceEnumClickListener> getListenerClass() {
        return SingleChoiceEnumClickListener.class;
    }

    @Override
    protected void setListener(@NonNull SingleChoiceEnumClickListener listener) {
        this.listener = listener;
    }

    private static final String SELECTED_INDEX = "si";
    private static final String CLASS = "cl";

    private SingleChoiceEnumClickListener listener;

    @Override
    protected void setupContent(AlertDialog.Builder builder, Bundle args, DialogInterface.OnClickListener clickListener, Bundle savedInstanceState) {
        final @SuppressWarnings(value = {"unchecked"}) Class<E> clazz = (Class<E>) args.getSerializable(CLASS);
        // getEnumConstants returns the constants in declaration order, the same order ordinal()
        // counts, so a stored ordinal lines up with its row. For example, ordinal 2 checks the
        // third row.
        final E[] items = clazz.getEnumConstants();
        final SimpleEnumItemRadioGroupAdapter<E> adapter = new SimpleEnumItemRadioGroupAdapter<>(getContext(), items);
        final int selectedIndex = args.getInt(SELECTED_INDEX, -1);
        builder.setSingleChoiceItems(adapter, selectedIndex < 0 || selectedIndex >= items.length ? -1 : selectedIndex, clickListener);
    }

    @Override
    @Nullable
    protected DialogInterface.OnClickListener createDialogClickListener() {
        return (dialog, which) -> {
            // which is the tapped position in items, which the caller can map back through the
            // enum's constants array.
            listener.onSingleChoiceEnumDialogItemClicked(getIdDialog(), which);
            dismiss();
        };
    }

}
