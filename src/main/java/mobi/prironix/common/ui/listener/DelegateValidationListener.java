/*
 * Forwards every ValidationListener call to a wrapped listener, so a subclass overrides only the
 * callbacks it wants to change or extend. Because onValidationFailed is forwarded too, the
 * delegate's own error display replaces the interface default.
 */
package mobi.prironix.common.ui.listener;

import android.app.Activity;
import android.view.View;

import com.mobsandgeeks.saripaar.ValidationError;

import java.util.List;

public abstract class DelegateValidationListener implements ValidationListener {

    private final ValidationListener delegate;

    protected DelegateValidationListener(ValidationListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public Activity getActivity() {
        return delegate.getActivity();
    }

    @Override
    public View getContainer() {
        return delegate.getContainer();
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        delegate.onValidationFailed(errors);
    }

    @Override
    public void onValidationSucceeded() {
        delegate.onValidationSucceeded();
    }
}
