package mobi.prironix.common.ui.listener;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;

import java.util.List;

import mobi.prironix.common.utils.SnackbarUtils;

/**
 * Shows validation errors from the Saripaar validator on the failing views. Implementers supply
 * the activity used to build each message and the container that hosts snackbars. The checks run
 * from EditText to CheckBox to TextView; the order matters because the first two are themselves
 * TextViews.
 */
public interface ValidationListener extends Validator.ValidationListener{
    Activity getActivity();

    View getContainer();

    @Override
    default void onValidationFailed(final List<ValidationError> errors) {
        // A view's tag may hold where its error is shown. A TextInputLayout gets the message as
        // its error, and a separate TextView gets the text and is made visible. Otherwise the
        // view's own setError is used.
        for (ValidationError error : errors) {
            final View view = error.getView();
            final String message = error.getCollatedErrorMessage(getActivity());

            // Display error messages
            if (view instanceof EditText) {
                // TextInputLayout tags are honoured only for EditText views.
                if (view.getTag() instanceof TextInputLayout) {
                    ((TextInputLayout) view.getTag()).setError(message);
                }else if(view.getTag() instanceof TextView){
                    ((TextView) view.getTag()).setText(message); ((TextView)view.getTag()).setVisibility(View.VISIBLE);
                } else {
                    ((EditText) view).setError(message);
                }
            } else if (view instanceof CheckBox) {
                if(view.getTag() instanceof TextView){
                    ((TextView) view.getTag()).setText(message); ((TextView)view.getTag()).setVisibility(View.VISIBLE);
                } else {
                    ((CheckBox) view).setError(message);
                }
            } else if(view instanceof TextView){
                if(view.getTag() instanceof TextView){
                    ((TextView) view.getTag()).setText(message); ((TextView)view.getTag()).setVisibility(View.VISIBLE);
                } else {
                    ((TextView) view).setError(message);
                }
            } else {
               // Views that are not TextViews have no setError, so the message goes to a short
               // snackbar on the container.
               SnackbarUtils.showShortSnackbar(getContainer(), message);
               // Stops the loop after the first snackbar, so later errors in the list are not
               // shown.
               break;
            }

        }
    }
}
