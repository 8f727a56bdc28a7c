/*
 * Makes a listener mandatory: attaching throws IllegalStateException unless the parent fragment,
 * target fragment or context implements the listener class, and subclasses must supply their own
 * content in place of the default message view.
 */
package mobi.prironix.common.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

public abstract class BaseAdapterDialog<CLICK_LISTENER> extends BaseDialog<CLICK_LISTENER>
{
    @Override
    protected final boolean attachListener(Context context)
    {
        if (!super.attachListener(context))
        {
            throw new IllegalStateException("Listener is required for adapter dialog: " + getClass());
        }
        return true;
    }

    @Override
    protected abstract void setupContent(AlertDialog.Builder builder, Bundle arguments, DialogInterface.OnClickListener dialogClickListener, Bundle savedInstanceState);
}
