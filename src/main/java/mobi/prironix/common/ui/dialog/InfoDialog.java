/*
 * Shows a message with a single OK button and, when a listener is found at attach time, reports
 * the OK click with the dialog id. The activity overload and the message-only overload are
 * cancelable and take no id, so the id falls back to the class tag; neither requires the host to
 * implement InfoDialogClickListener. The overload that takes an id is non-cancelable and requires
 * a fragment that implements the listener.
 */
package mobi.prironix.common.ui.dialog;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

public class InfoDialog extends BaseDialog<InfoDialog.InfoDialogClickListener>
{
    private InfoDialogClickListener listener;

    public interface InfoDialogClickListener
    {
        void onInfoDialogOkButtonClicked(@NonNull String id);
    }

    public static void show(@NonNull AppCompatActivity activity, @Nullable String message, int textSize)
    {
        InfoDialog dialog = new InfoDialog();
        setupCommonArguments(dialog, null, null, message, true, textSize)
                .putInt(OK_BTN_TEXT_RES, android.R.string.ok);

        // A null id means the class TAG serves as both the fragment tag and the stored id.
        show(activity.getSupportFragmentManager(), dialog, null);
    }

    public static <T extends Fragment & InfoDialogClickListener> void show(@NonNull T fragment, @NonNull String id, @NonNull String message)
    {
        show(fragment, id, message, false, 0);
    }

    public static void show(@NonNull Fragment fragment, @NonNull String message)
    {
        show(fragment, null, message, true, 0);
    }

    /**
     * A textSize of 0 or less keeps the layout's default text size.
     */
    private static void show(@NonNull Fragment fragment, @Nullable String id, @Nullable String message, boolean cancelable, int textSize)
    {
        InfoDialog dialog = new InfoDialog();
        setupCommonArguments(dialog, id, null, message, cancelable, textSize)
                .putInt(OK_BTN_TEXT_RES, android.R.string.ok);

        show(fragment.getChildFragmentManager(), dialog, id);
    }

    @NonNull
    @Override
    protected Class<InfoDialogClickListener> getListenerClass()
    {
        return InfoDialogClickListener.class;
    }

    @Override
    protected void setListener(@NonNull InfoDialogClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected DialogInterface.OnClickListener createDialogClickListener()
    {
        // If no listener was found, OK only closes the dialog.
        if (listener != null)
        {
            return (dialog, which) ->
            {
                if (which == DialogInterface.BUTTON_POSITIVE)
                {
                    listener.onInfoDialogOkButtonClicked(getIdDialog());
                }
            };
        }
        return null;
    }
}
