/*
 * Asks the user to confirm or cancel, and reports the choice, together with the dialog id and any
 * extras from the caller, to a ConfirmDialogClickListener. Every factory adds an OK button from a
 * resource and a cancel button that defaults to R.string.no, and makes the dialog non-cancelable.
 * The fragment overloads show the dialog in the fragment's child manager, so the caller becomes
 * the parent that is found first when the listener is attached. The activity overload relies on
 * the activity being found as the context.
 */
package mobi.prironix.common.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import mobi.prironix.common.utils.DataUtils;
import mobi.prironix.driver.R;

public class ConfirmDialog extends BaseDialog<ConfirmDialog.ConfirmDialogClickListener>
{
    private ConfirmDialogClickListener listener;

    public interface ConfirmDialogClickListener
    {
        void onConfirmDialogOkButtonClicked(@NonNull String id, @NonNull Bundle arguments);

        /**
         * Optional, so a listener that ignores cancellation needs no override.
         */
        default void onConfirmDialogCancelButtonClicked(@NonNull String id, @NonNull Bundle arguments)
        {
            //do nothing
        }
    }

    public static <T extends FragmentActivity & ConfirmDialogClickListener> void show(@NonNull T activity, @NonNull String id, @Nullable String title, @NonNull String message, int okButtonRes)
    {
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle args = setupCommonArguments(dialog, id, title, message, false, 0);

        args.putInt(OK_BTN_TEXT_RES, okButtonRes);  // require
        args.putInt(CANCLE_BTN_TEXT_RES, R.string.no);  // default

        // Uses the activity's manager, so the listener is found through the context rather than
        // through a parent fragment.
        show(activity.getSupportFragmentManager(), dialog, id);
    }

    public static <T extends Fragment & ConfirmDialogClickListener> void show(@NonNull T fragment, @NonNull String id, @NonNull String message, int okButtonRes)
    {
        // Delegates with no title, no extras and the default cancel text.
        show(fragment, id, null, message, okButtonRes, null);
    }

    public static <T extends Fragment & ConfirmDialogClickListener> void show(@NonNull T fragment, @NonNull String id, @Nullable String title, @NonNull String message, int okButtonRes)
    {
        show(fragment, id, title, message, okButtonRes, null);
    }

    public static <T extends Fragment & ConfirmDialogClickListener> void show(@NonNull T fragment, @NonNull String id, @Nullable String title, @NonNull String message, int okButtonRes, @Nullable Bundle arguments)
    {
        show(fragment, id, title, message, okButtonRes, R.string.no, arguments);
    }

    public static <T extends Fragment & ConfirmDialogClickListener> void show(@NonNull T fragment, @NonNull String id, @Nullable String title, @NonNull String message, int okButtonRes, int cancelButtonRes, @Nullable Bundle arguments)
    {
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle args = setupCommonArguments(dialog, id, title, message, false, 0);

        args.putInt(OK_BTN_TEXT_RES, okButtonRes);  // require
        args.putInt(CANCLE_BTN_TEXT_RES, cancelButtonRes);  // optional

        if (arguments != null)
        {
            // Nested under ARGS and handed back unchanged when either button is clicked.
            args.putParcelable(ARGS, arguments);
        }

        show(fragment.getChildFragmentManager(), dialog, id);
    }

    @NonNull
    @Override
    protected Class<ConfirmDialogClickListener> getListenerClass()
    {
        return ConfirmDialogClickListener.class;
    }

    @Override
    protected void setListener(@NonNull ConfirmDialogClickListener listener)
    {
        this.listener = listener;
    }

    @Nullable
    @Override
    protected DialogInterface.OnClickListener createDialogClickListener()
    {
        // If no listener was found at attach, null is returned and the buttons get no callback.
        if (listener != null)
        {
            return (dialog, which) ->
            {
                // Read from the arguments at click time; without extras the listener receives
                // Bundle.EMPTY, never null.
                Bundle arguments = DataUtils.require(getArguments()).getParcelable(ARGS);
                if (arguments == null)
                {
                    arguments = Bundle.EMPTY;
                }

                // Only positive and negative clicks are reported; any other value of which is
                // ignored.
                if (which == DialogInterface.BUTTON_POSITIVE)
                {
                    listener.onConfirmDialogOkButtonClicked(getIdDialog(), arguments);
                }
                else if (which == DialogInterface.BUTTON_NEGATIVE)
                {
                    listener.onConfirmDialogCancelButtonClicked(getIdDialog(), arguments);
                }
            };
        }
        return null;
    }
}
