/*
 * Shows a message with a checkbox and OK and cancel buttons, and reports which button was pressed
 * together with the checkbox state. The factory sets the initial checkbox value, the OK text and a
 * default cancel text, and makes the dialog non-cancelable. Attaching fails unless the parent
 * fragment, target fragment or context implements the listener, so the listener is set before any
 * click arrives.
 */
package mobi.prironix.common.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import mobi.prironix.driver.R;

public class QuickHelpConfirmDialog extends BaseDialog<QuickHelpConfirmDialog.QuickHelpConfirmDialogClickListener>
{
    protected static final String CHECKED = "chk";

    private QuickHelpConfirmDialogClickListener listener;
    /**
     * Set in setupContent; the click listener reads its state when a button is pressed.
     */
    private CheckBox checkBox;

    public interface QuickHelpConfirmDialogClickListener
    {
        void onQuickHelpDialogOkButtonClicked(@NonNull String dialogId, boolean checked);

        void onQuickHelpDialogCancelButtonClicked(@NonNull String dialogId, boolean checked);
    }

    public static <T extends Fragment & QuickHelpConfirmDialogClickListener> void show(@NonNull T fragment, @NonNull String id, @NonNull String message, int okButtonRes, boolean checked)
    {
        QuickHelpConfirmDialog dialog = new QuickHelpConfirmDialog();
        Bundle args = setupCommonArguments(dialog, id, null, message, false, 0);

        args.putBoolean(CHECKED, checked);
        args.putInt(OK_BTN_TEXT_RES, okButtonRes);  // require
        args.putInt(CANCLE_BTN_TEXT_RES, R.string.no);  // default

        show(fragment.getChildFragmentManager(), dialog, id);
    }

    @Override
    protected final boolean attachListener(Context context)
    {
        if (!super.attachListener(context))
        {
            // Thrown when none of the parent fragment, target fragment or context implements
            // QuickHelpConfirmDialogClickListener.
            throw new IllegalStateException("Listener is required for adapter dialog: " + getClass());
        }
        return true;
    }

    @Override
    protected void setupContent(AlertDialog.Builder builder, Bundle args, DialogInterface.OnClickListener dialogClickListener, Bundle savedInstanceState)
    {
        View messageView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_quick_help_content, null, false);
        checkBox = (CheckBox) messageView.findViewById(R.id.checkbox);
        // The initial state comes from the arguments and defaults to unchecked.
        checkBox.setChecked(args.getBoolean(CHECKED, false));
        builder.setView(messageView);

        // The layout must contain a TextView with id message and a CheckBox with id checkbox,
        // because both are cast directly.
        TextView textView = (TextView) messageView.findViewById(R.id.message);
        setMessage(textView, args);
        setMessageTextSize(textView, args);
    }

    @Override
    protected DialogInterface.OnClickListener createDialogClickListener()
    {
        return (dialog, which) ->
        {
            // Both buttons report the checkbox state at the moment of the click; any other value
            // of which is ignored.
            if (which == DialogInterface.BUTTON_POSITIVE)
            {
                listener.onQuickHelpDialogOkButtonClicked(getIdDialog(), checkBox.isChecked());
            }
            else if (which == DialogInterface.BUTTON_NEGATIVE)
            {
                listener.onQuickHelpDialogCancelButtonClicked(getIdDialog(), checkBox.isChecked());
            }
        };
    }

    @NonNull
    @Override
    protected Class<QuickHelpConfirmDialogClickListener> getListenerClass()
    {
        return QuickHelpConfirmDialogClickListener.class;
    }

    @Override
    protected void setListener(@NonNull QuickHelpConfirmDialogClickListener listener)
    {
        this.listener = listener;
    }
}
