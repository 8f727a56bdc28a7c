/*
 * Shows a quick-help message with a checkbox and, when the OK button is pressed, reports the
 * dialog id and whether the box is ticked. The two show overloads build the same argument bundle
 * and seed the checkbox from disableHint; they differ only in using a fragment's child manager or
 * an activity's support manager. setupContent inflates the layout, keeps the CheckBox in a field
 * and fills in the message. The click listener reads that field later, so the value it reports is
 * the box's state at the moment of the click.
 */
package mobi.prironix.common.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import mobi.prironix.driver.R;

public class QuickHelpInfoDialog extends BaseDialog<QuickHelpInfoDialog.QuickHelpInfoDialogClickListener> {

    /**
     * The host fragment must implement the listener interface. The dialog is added to the
     * fragment's child fragment manager, with id as its tag.
     */
    public static <T extends Fragment & QuickHelpInfoDialogClickListener>
    void show(@NonNull final T fragment,
              @NonNull String id,
              @NonNull String message,
              boolean disableHint) {
        QuickHelpInfoDialog dlg = new QuickHelpInfoDialog();

        final Bundle args = setupCommonArguments(dlg, id, null, message, false, 0);
        args.putInt(OK_BTN_TEXT_RES, android.R.string.ok);
        // Stores the initial tick state of the checkbox; for example, disableHint true starts the
        // box ticked.
        args.putBoolean(CHECKED, disableHint);

        show(fragment.getChildFragmentManager(), dlg, id);
    }

    public static <T extends FragmentActivity & QuickHelpInfoDialogClickListener>
    void show(@NonNull final T activity,
              @NonNull String id,
              @NonNull String message,
              boolean disableHint) {
        QuickHelpInfoDialog dlg = new QuickHelpInfoDialog();
        final Bundle args = setupCommonArguments(dlg, id, null, message, false, 0);
        args.putInt(OK_BTN_TEXT_RES, android.R.string.ok);
        args.putBoolean(CHECKED, disableHint);
        show(activity.getSupportFragmentManager(), dlg, id);
    }

    public interface QuickHelpInfoDialogClickListener {
        void onQuickHelpDialogOkButtonClicked(@NonNull String tag, boolean disableHint);
    }

    @NonNull
    @Override
    protected Class<QuickHelpInfoDialogClickListener> getListenerClass() {
        return QuickHelpInfoDialogClickListener.class;
    }

    @Override
    protected void setListener(@NonNull QuickHelpInfoDialogClickListener listener) {
        this.listener = listener;
    }

    protected static final String CHECKED = "chk";

    private QuickHelpInfoDialogClickListener listener;
    private CheckBox checkBox;

    @Override
    protected void setupContent(AlertDialog.Builder builder, Bundle args, DialogInterface.OnClickListener clickListener, Bundle savedInstanceState) {
        final LayoutInflater factory = LayoutInflater.from(getContext());
        final View v = factory.inflate(R.layout.dialog_quick_help_content, null, false);
        checkBox = (CheckBox)v.findViewById(R.id.checkbox);
        // If CHECKED is absent, the box starts unticked.
        checkBox.setChecked(args.getBoolean(CHECKED, false));
        builder.setView(v);
        final TextView tvMessage = (TextView) v.findViewById(R.id.message);
        setMessage(tvMessage, args);
        setMessageTextSize(tvMessage, args);
    }

    @Override
    protected DialogInterface.OnClickListener createDialogClickListener() {
        // Returns null when no listener has been set, so button clicks then reach no callback.
        // Only the positive button forwards the call; any other button is ignored here.
        return listener != null
                ? (dialog, which) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        listener.onQuickHelpDialogOkButtonClicked(getIdDialog(), checkBox.isChecked());
                    }
                }
                : null;
    }
}
