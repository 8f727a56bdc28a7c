/*
 * Base for AlertDialog-backed dialog fragments that are configured entirely through their
 * arguments bundle. Static factories in subclasses fill the bundle through setupCommonArguments,
 * add button keys, then call show. On attach, the listener is looked up on the parent fragment,
 * then on the target fragment, then on the context, and stored through setListener. onCreateDialog
 * later reads the bundle to set the title, content, OK and cancel buttons and cancelability, and
 * wires each button to the click listener that the subclass builds from the stored listener.
 */
package mobi.prironix.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.TextView;

import mobi.prironix.common.utils.DataUtils;
import mobi.prironix.common.utils.LogUtils;
import mobi.prironix.driver.R;

public abstract class BaseDialog<CLICK_LISTENER> extends DialogFragment
{
    /**
     * Built for each instance from the runtime class name, so all dialogs of one class share the
     * same default tag and id, for example the full ConfirmDialog class name followed by "_ID".
     */
    public final String TAG = getClass().getName() + "_ID";
    protected static final String ID = "id";
    protected static final String TITLE = "a";
    protected static final String TITLE_RES = "b";
    protected static final String MESSAGE = "c";
    protected static final String OK_BTN_TEXT = "e";
    protected static final String OK_BTN_TEXT_RES = "f";
    protected static final String CANCLE_BTN_TEXT = "g";
    protected static final String CANCLE_BTN_TEXT_RES = "h";
    protected static final String MESSAGE_TEXT_SIZE = "i";
    protected static final String CANCELABLE = "cc";
    protected static final String ARGS = "ar";

    protected abstract void setListener(@NonNull CLICK_LISTENER listener);

    /**
     * attachListener tests each candidate against this class with isAssignableFrom.
     */
    @NonNull
    protected abstract Class<CLICK_LISTENER> getListenerClass();

    /**
     * Called in onCreateDialog, after onAttach, so subclasses can read the listener set there; a
     * null result leaves the buttons without a callback.
     */
    @Nullable
    protected abstract DialogInterface.OnClickListener createDialogClickListener();

    protected static void show(@NonNull FragmentManager fragmentManager, @NonNull BaseDialog dialog, @Nullable String dialogId)
    {
        try
        {
            // A null id falls back to the class TAG, so two unnamed dialogs of the same class
            // share one tag.
            dialog.show(fragmentManager, dialogId != null ? dialogId : dialog.TAG);
        }
        catch (IllegalStateException e)
        {
            // Showing throws IllegalStateException, for example once the host has saved its state;
            // the dialog is then not shown, and the error is only logged under dialogId, which may
            // be null.
            LogUtils.LOGE(dialogId, e.getMessage());
        }
    }

    protected static Bundle setupCommonArguments(@NonNull BaseDialog dialog, @Nullable String id,
                                                 @Nullable String title, @Nullable String message,
                                                 boolean cancelable, int textSize)
    {
        Bundle args = new Bundle();

        // ID is always stored, so getIdDialog can rely on it; without an id it equals the tag that
        // show uses.
        if (id != null)
        {
            args.putString(ID, id);
        }
        else
        {
            args.putString(ID, dialog.TAG);
        }

        if (title != null)
        {
            args.putString(TITLE, title);
        }

        args.putBoolean(CANCELABLE, cancelable);

        if (message != null)
        {
            args.putString(MESSAGE, message);
        }

        // Zero or a negative value keeps the layout's default size, and factories pass 0 for that.
        if (textSize > 0)
        {
            args.putInt(MESSAGE_TEXT_SIZE, textSize);
        }

        dialog.setArguments(args);
        // Cancelable is both stored in the bundle and applied to the fragment; onCreateDialog
        // reads the stored value for the builder.
        dialog.setCancelable(cancelable);

        // Callers add their button keys to this bundle before calling show.
        return args;
    }

    @Override
    public final void onAttach(Context context)
    {
        super.onAttach(context);
        // Final so that every subclass resolves its listener on each attach, including after
        // recreation, when the listener field starts empty.
        attachListener(context);
    }

    protected boolean attachListener(Context context)
    {
        Fragment parent = getParentFragment();
        Class<CLICK_LISTENER> listenerClass = getListenerClass();

        // The parent fragment is tried before the target fragment and the context, and the first
        // match is used.
        if (parent != null && listenerClass.isAssignableFrom(parent.getClass()))
        {
            setListener((CLICK_LISTENER) parent);
            return true;
        }

        parent = getTargetFragment();
        if (parent != null && listenerClass.isAssignableFrom(parent.getClass()))
        {
            setListener((CLICK_LISTENER) parent);
            return true;
        }

        if (context != null && listenerClass.isAssignableFrom(context.getClass()))
        {
            setListener((CLICK_LISTENER) context);
            return true;
        }

        // The base class accepts having no listener; subclasses that need one override this method
        // and throw.
        return false;
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Without arguments an empty bundle is used, which gives no title, message or buttons and
        // a cancelable dialog.
        Bundle args = (getArguments() == null) ? Bundle.EMPTY : getArguments();

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        setTitle(args, builder);

        // Created before setupContent so the content receives the same listener; one instance
        // serves both buttons, which are told apart by the which argument.
        DialogInterface.OnClickListener listener = createDialogClickListener();

        setupContent(builder, args, listener, savedInstanceState);
        setOkButtonIfPresent(args, builder, listener);
        setCancelButtonIfPresent(args, builder, listener);

        // Defaults to true when the key is absent.
        builder.setCancelable(args.getBoolean(CANCELABLE, true));
        return builder.create();
    }

    protected final String getIdDialog()
    {
        Bundle args = DataUtils.require(getArguments());
        return args.getString(ID);
    }

    protected final void setTitle(Bundle args, AlertDialog.Builder builder)
    {
        // A literal title takes precedence over a resource id; with neither key, no title is set.
        if(args.containsKey(TITLE))
        {
            builder.setTitle(args.getString(TITLE));
        }
        else if(args.containsKey(TITLE_RES))
        {
            builder.setTitle(args.getInt(TITLE_RES));
        }
    }

    // default simple text content
    protected void setupContent(AlertDialog.Builder builder, Bundle args, DialogInterface.OnClickListener listener, Bundle savedInstanceState)
    {
        // The inflated layout's root must be a TextView, because it is cast directly.
        TextView messageView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.dialog_text_content, null, false);
        builder.setView(messageView);

        setMessage(messageView, args);

        setMessageTextSize(messageView, args);
    }

    protected final void setMessage(TextView messageView, Bundle args)
    {
        if(args.containsKey(MESSAGE))
        {
            messageView.setText(args.getString(MESSAGE));
        }
    }

    protected final void setMessageTextSize(TextView messageView, Bundle args)
    {
        // -1 marks a missing size; for example 18 gives an 18sp message, while 0 or less leaves
        // the size unchanged.
        final int textSize = args.getInt(MESSAGE_TEXT_SIZE, -1);

        if (textSize > 0)
        {
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
    }

    protected final void setOkButtonIfPresent(Bundle args, AlertDialog.Builder builder, DialogInterface.OnClickListener listener)
    {
        // As with the title, literal text wins over a resource; with neither key, no positive
        // button is added.
        if(args.containsKey(OK_BTN_TEXT))
        {
            builder.setPositiveButton(args.getString(OK_BTN_TEXT), listener);
        }
        else if(args.containsKey(OK_BTN_TEXT_RES))
        {
            builder.setPositiveButton(args.getInt(OK_BTN_TEXT_RES), listener);
        }
    }

    protected final void setCancelButtonIfPresent(Bundle args, AlertDialog.Builder builder, DialogInterface.OnClickListener listener)
    {
        if(args.containsKey(CANCLE_BTN_TEXT))
        {
            builder.setNegativeButton(args.getString(CANCLE_BTN_TEXT), listener);
        }
        else if(args.containsKey(CANCLE_BTN_TEXT_RES))
        {
            builder.setNegativeButton(args.getInt(CANCLE_BTN_TEXT_RES), listener);
        }
    }
}
