/*
 * Lets the user tick any subset of an enum's constants, each captioned by its own string resource.
 * When OK is pressed, it reports the selection as a boolean array indexed in constant order. The
 * enum class and any preselection are passed in the arguments. The live selection is kept in
 * checkedArray, which the item toggles change, which is saved across recreation and which is
 * passed to the listener.
 */
package mobi.prironix.common.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import mobi.prironix.common.model.item.EnumItem;

// get result by interface MultiChoiceEnumDialogClickListener
public class MultiChoiceEnumDialog<E extends EnumItem<E>> extends BaseDialog<MultiChoiceEnumDialog.MultiChoiceEnumDialogClickListener>
{
    private static final String CLASS = "cl";
    private static final String SELECTED = "s";
    private static final String CHECKED_ARRAY = "ca";

    private MultiChoiceEnumDialogClickListener listener;
    /**
     * The same array instance is given to the builder, so the toggles and the OK callback share
     * one state.
     */
    private boolean[] checkedArray;

    public interface MultiChoiceEnumDialogClickListener
    {
        void onOkClicked(@NonNull String id, boolean[] checkedArray);
    }

    public static <T extends Fragment & MultiChoiceEnumDialogClickListener, E extends EnumItem<E>> void show(@NonNull T fragment, @NonNull String id, @Nullable String title, @NonNull Class<E> clazz, @Nullable boolean[] checkedArray)
    {
        MultiChoiceEnumDialog dialog = new MultiChoiceEnumDialog();
        Bundle args = setupCommonArguments(dialog, id, title, null, true, 0);

        args.putSerializable(CLASS, clazz);
        args.putInt(OK_BTN_TEXT_RES, android.R.string.ok);  // default

        // Omitted when null, which leaves every item unchecked.
        if (checkedArray != null)
        {
            args.putBooleanArray(SELECTED, checkedArray);
        }

        show(fragment.getChildFragmentManager(), dialog, id);
    }

    @NonNull
    @Override
    protected Class<MultiChoiceEnumDialogClickListener> getListenerClass()
    {
        return MultiChoiceEnumDialogClickListener.class;
    }

    @Override
    protected void setListener(@NonNull MultiChoiceEnumDialogClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected void setupContent(AlertDialog.Builder builder, Bundle args, DialogInterface.OnClickListener dialogClickListener, Bundle savedInstanceState)
    {
        Class<E> enumClass = (Class<E>) args.getSerializable(CLASS);
        E[] enumValues = enumClass.getEnumConstants();

        boolean[] selected = args.getBooleanArray(SELECTED);

        if (savedInstanceState != null)
        {
            // After recreation, the saved selection replaces the preselection from the arguments.
            checkedArray = savedInstanceState.getBooleanArray(CHECKED_ARRAY);
        }
        else
        {
            checkedArray = new boolean[enumValues.length];

            // rebase selected values
            if (selected != null)
            {
                // The preselection must not be longer than the number of constants; a shorter one
                // leaves the rest unchecked, so 4 constants with {true, false} give {true, false,
                // false, false}.
                System.arraycopy(selected, 0, checkedArray, 0, selected.length);
            }
        }

        CharSequence[] captions = new CharSequence[enumValues.length];
        populateCaptionsAndValues(captions, enumValues);

        builder.setMultiChoiceItems(captions, checkedArray, (dialog, which, isChecked) ->
        {
            // which is the item index, in the same constant order used for the captions.
            checkedArray[which] = isChecked;
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBooleanArray(CHECKED_ARRAY, checkedArray);
    }

    private void populateCaptionsAndValues(CharSequence[] captions, E[] enumValues)
    {
        for (int i = 0; i < enumValues.length; i++)
        {
            // getCaption is read as a string resource id.
            captions[i] = getContext().getString(enumValues[i].getCaption());
        }
    }

    @Nullable
    @Override
    protected DialogInterface.OnClickListener createDialogClickListener()
    {
        // OK is the only button added, so each click on it reports the current selection.
        return (dialog, which) -> listener.onOkClicked(getIdDialog(), checkedArray);
    }
}
