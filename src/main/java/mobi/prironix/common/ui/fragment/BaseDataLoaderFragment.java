/*
 * Wraps a subclass's content view in a DataLoader overlay that shows loading progress, full-screen
 * error screens and snackbar errors over it. Loading starts either as an initial screen load
 * (startInitLoading) or as an action on a screen already showing data (startActionLoading),
 * optionally enqueuing a Retrofit call with a callback built from a result event class. The shared
 * showCurrentAfterHide flag records which kind of load is running and is kept across
 * instance-state saves. That flag decides whether failures show a snackbar or a full-screen error,
 * what back press does, and what a cancel does. Every method uses the loader assigned in
 * onCreateView, so none may run before the view exists.
 */
package mobi.prironix.common.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mobi.prironix.common.component.ResetAction;
import mobi.prironix.common.event.AbstractAsyncResultEvent;
import mobi.prironix.common.event.AbstractRestResultEvent;
import mobi.prironix.common.event.RestInvokeFailedException;
import mobi.prironix.common.model.PrironixException;
import mobi.prironix.common.model.rest.StatusCodes;
import mobi.prironix.common.model.rest.common.ErrorMessageResponse;
import mobi.prironix.common.model.rest.common.ErrorUrlResponse;
import mobi.prironix.common.model.ui.ButtonAction;
import mobi.prironix.common.model.ui.CancelAction;
import mobi.prironix.common.rest.CallbackBuilder;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.ui.view.DataLoader;
import mobi.prironix.common.utils.AndroidUtils;
import mobi.prironix.common.utils.CrashlyticsUtils;
import mobi.prironix.common.utils.DateTimeUtils;
import mobi.prironix.common.utils.ExternalAppUtils;
import mobi.prironix.common.utils.SnackbarUtils;
import mobi.prironix.driver.R;

import retrofit2.Call;

public abstract class BaseDataLoaderFragment extends BaseFragment implements DataLoader.OnCancelActionListener {

    /**
     * Bundle key under which showCurrentAfterHide is saved and restored.
     */
    private static final String SHOW_CURRENT_AFTER_HIDE = "aa";

    /**
     * Assigned only in onCreateView; every other method dereferences it, so calling them before
     * the view is created throws NullPointerException.
     */
    private DataLoader dataLoader;
    /**
     * True after startActionLoading and false after startInitLoading: true means the screen behind
     * the overlay already holds usable content and may be shown again after an error or cancel.
     */
    private boolean showCurrentAfterHide;

    @CallSuper
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The superclass view is created without the fragment's container because it is added to
        // the loader layout below rather than to that container.
        ViewGroup mainContent = (ViewGroup) super.onCreateView(inflater, null, savedInstanceState);

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_data_loader, container, false);
        dataLoader = (DataLoader) view.findViewById(R.id.data_loader);
        // The content view is added to the loader layout, and the loader is then told to cover it,
        // so the overlay sits over the subclass screen.
        view.addView(mainContent);
        dataLoader.attachContainer(mainContent);
        dataLoader.setOnCancelActionListener(this);

        // Restores the loading mode after recreation so that back, cancel and error handling match
        // the load that was running.
        if (savedInstanceState != null) {
            showCurrentAfterHide = savedInstanceState.getBoolean(SHOW_CURRENT_AFTER_HIDE, false);
        }
        return view;
    }

    @CallSuper
    @Override
    public void onSaveInstanceState(@NonNull Bundle state) {
        super.onSaveInstanceState(state);

        state.putBoolean(SHOW_CURRENT_AFTER_HIDE, showCurrentAfterHide);
    }

    /**
     * Returns true when the press is consumed. The superclass gets first refusal; in action mode
     * an error overlay is hidden to reveal the current screen, while running progress consumes the
     * press only if the loader's cancel succeeds; idle action mode and every initial load return
     * false.
     */
    @CallSuper
    @Override
    public boolean onBackPressed() {
        boolean backPressed = super.onBackPressed();
        if (backPressed) return true;
        if (showCurrentAfterHide) {
            if (dataLoader.isError()) {
                dataLoader.hideLoading();
                return true;
            }

            // With neither an error nor progress showing, this returns false and the press passes
            // through.
            return dataLoader.isProgress() && dataLoader.cancel();
        } else {
            return false;
        }
    }

    /**
     * Called by the loader after a user cancel. In action mode the current screen stays and a
     * snackbar reports the cancellation; after an initial load there is no data to show, so the
     * fragment leaves the screen.
     */
    @Override
    public final void onCancel() {
        if (showCurrentAfterHide) {
            dataLoader.showSnackBarError(R.string.msg_request_canceled);
        } else {
            backToPreviousScreen();
        }
    }

    /**
     * No request is attached, so the caller must later hide the loader or show an error itself.
     */
    protected final void startInitLoading(String message) {
        showCurrentAfterHide = false;
        dataLoader.startLoading(message);
    }

    protected final void startActionLoading(String message) {
        showCurrentAfterHide = true;
        dataLoader.startLoading(message);
    }

    protected final void startInitLoading(String message, Runnable cancelAction) {
        showCurrentAfterHide = false;
        dataLoader.startLoading(message, cancelAction);
    }

    protected final void startActionLoading(String message, Runnable cancelAction) {
        showCurrentAfterHide = true;
        dataLoader.startLoading(message, cancelAction);
    }

    protected final void hideLoading() {
        dataLoader.hideLoading();
    }

    protected final void hideLoadingIfError() {
        if (isDataLoadingError()) {
            dataLoader.hideLoading();
        }
    }

    protected final boolean isProgress() {
        return dataLoader.isProgress();
    }

    protected final boolean isDataLoadingError() {
        return dataLoader.isError();
    }

    /**
     * These overloads fill in a null message and/or null callbackData and end in the four-argument
     * versions, which set the mode before loading.
     */
    protected final <T> void startInitLoading(Call<T> call, Class<? extends AbstractRestResultEvent<T>> eventClass) {
        startInitLoading(call, eventClass, null);
    }

    protected final <T> void startInitLoading(String message, Call<T> call, Class<? extends AbstractRestResultEvent<T>> eventClass) {
        startInitLoading(message, call, eventClass, null);
    }

    protected final <T> void startInitLoading(Call<T> call, Class<? extends AbstractRestResultEvent<T>> eventClass, Bundle callbackData) {
        startInitLoading(null, call, eventClass, callbackData);
    }

    protected final <T> void startInitLoading(String message, Call<T> call, Class<? extends AbstractRestResultEvent<T>> eventClass, Bundle callbackData) {
        showCurrentAfterHide = false;
        startLoading(message, call, eventClass, callbackData);
    }

    protected final <T> void startActionLoading(Call<T> call, Class<? extends AbstractRestResultEvent<T>> eventClass) {
        startActionLoading(call, eventClass, null);
    }

    protected final <T> void startActionLoading(String message, Call<T> call, Class<? extends AbstractRestResultEvent<T>> eventClass) {
        startActionLoading(message, call, eventClass, null);
    }

    protected final <T> void startActionLoading(Call<T> call, Class<? extends AbstractRestResultEvent<T>> eventClass, Bundle callbackData) {
        startActionLoading(null, call, eventClass, callbackData);
    }

    protected final <T> void startActionLoading(String message, Call<T> call, Class<? extends AbstractRestResultEvent<T>> eventClass, Bundle callbackData) {
        showCurrentAfterHide = true;
        startLoading(message, call, eventClass, callbackData);
    }

    /**
     * The loader's cancel action is built from the call, and the overlay is shown before the call
     * is enqueued with a callback made from eventClass and callbackData.
     */
    private <T> void startLoading(String message, Call<T> call, Class<? extends AbstractRestResultEvent<T>> eventClass, Bundle callbackData) {
        dataLoader.startLoading(message, new CancelAction(call));
        call.enqueue(CallbackBuilder.buildCallback(eventClass, callbackData));
    }

    /**
     * Throws IllegalArgumentException for a successful event. A REST invoke failure carries its
     * REST error event inside a RestInvokeFailedException, which is unwrapped and sent through the
     * status-code dispatch below; any other failure is logged and shows internalExceptionMessageId
     * with no button.
     */
    protected final void handleError(AbstractAsyncResultEvent event, int internalExceptionMessageId) {
        checkNotSuccess(event);

        if (event.isRestInvokeFailed()) {
            handleError(((RestInvokeFailedException) event.getThrowable()).getErrorEvent());
        } else {
            processInternalError(internalExceptionMessageId, event);
        }
    }

    /**
     * Network, user and not-acceptable errors are checked before any status code comparison, and
     * unmatched codes fall through to the generic internal error screen. For example, a network
     * failure during an action load shows only a snackbar, while the same failure on an initial
     * load shows a full-screen error with a try-again button.
     */
    protected final void handleError(AbstractRestResultEvent<?> event) {
        checkNotSuccess(event);

        if (event.isNetworkError()) {
            if (showCurrentAfterHide) {
                processSnackBarNetworkError(event);
            } else {
                processFullScreenNetworkError(event);
            }
        } else if (event.isUserError()) {
            processUserError(event);
        } else if (event.isNotAcceptable()) {
            if (showCurrentAfterHide) {
                dataLoader.showSnackBarError(R.string.not_acceptable_notification);
            } else {
                processInternalError(event);
            }
        } else if (event.getStatusCode() == StatusCodes.ACCOUNT_NOT_REGISTERED) {
            processAccountNotRegistered(event);
        } else if (event.getStatusCode() == StatusCodes.ACCOUNT_SETTING_CONFLICT) {
            processSettingConflict(event);
        } else if (event.getStatusCode() == StatusCodes.EXPIRED_APPLICATION_VERSION) {
            processExpiredApplicationVersion();
        } else if (event.getStatusCode() == StatusCodes.UPGRADE_IN_PROGRESS
                || event.getStatusCode() == StatusCodes.BAD_GATEWAY
                || event.getStatusCode() == StatusCodes.GATEWAY_TIMEOUT) {
            processUpgradeInProgress(event);
        } else if (event.getStatusCode() == StatusCodes.ACCOUNT_LOCKED) {
            processAccountLocked(event);
        } else if (event.getStatusCode() == StatusCodes.LOCATION_AREA_IS_NOT_SUPPORTED) {
            processLocationAreaNotSupported(event);
        } else if (event.getStatusCode() == StatusCodes.FEATURE_NOT_AVAILABLE_AT_YOUR_REGION) {
            processFeatureNotSupportedAtYourRegion(event);
        } else if (event.getStatusCode() == StatusCodes.REQUESTS_LIMIT) {
            processRequestLimit(event);
        } else {
            processInternalError(event);
        }
    }

    /**
     * Guard shared by the error handlers: they only accept failed events.
     */
    private void checkNotSuccess(AbstractAsyncResultEvent event) {
        if (event.isSuccess()) {
            throw new IllegalArgumentException("Only error supported");
        }
    }

    protected final void processSnackBarNetworkError(AbstractRestResultEvent<?> event) {
        checkNotSuccess(event);

        dataLoader.showSnackBarError(R.string.internet_not_available_notification);
    }

    protected final void processFullScreenNetworkError(AbstractRestResultEvent<?> event) {
        checkNotSuccess(event);

        String message = getString(R.string.internet_not_available_notification);
        // Try again re-sends the request through event.tryAgain() and shows progress with a cancel
        // action for the new call; showCurrentAfterHide is left as it was, so the retry keeps the
        // original loading mode.
        dataLoader.showFullScreenError(false, R.drawable.picture_error, message, new ButtonAction(R.string.btn_try_again) {
            @Override
            public void run() {
                dataLoader.startLoading(new CancelAction(event.tryAgain()));
            }
        });
    }

    protected final void processUpgradeInProgress(AbstractRestResultEvent<?> event) {
        checkNotSuccess(event);

        // The message embeds the current time from DateTimeUtils.
        String message = getString(R.string.error_server_unavailable, DateTimeUtils.getNowTime(getActivity()));
        dataLoader.showFullScreenError(false, R.drawable.picture_server_in_upgrade, message, new ButtonAction(R.string.btn_try_again) {
            @Override
            public void run() {
                dataLoader.startLoading(new CancelAction(event.tryAgain()));
            }
        });
    }

    protected final void processAccountLocked(AbstractRestResultEvent<?> event) {
        checkNotSuccess(event);

        // Uses the URL from the error body when present, otherwise a fixed fallback support link.
        ErrorUrlResponse errorUrlResponse = event.getErrorBodyAs(ErrorUrlResponse.class);
        final String url = errorUrlResponse.hasUrl() ? errorUrlResponse.getUrl() : "http://ride-service.example/support/common";
        dataLoader.showFullScreenError(true, R.drawable.picture_phone_locked, R.string.error_account_blocked_message, new ButtonAction(R.string.btn_to_support) {
            @Override
            public void run() {
                ExternalAppUtils.openWebLink(BaseDataLoaderFragment.this, url);
            }
        });
    }

    protected final void processExpiredApplicationVersion() {
        dataLoader.showFullScreenError(true, R.drawable.picture_update_required, R.string.error_update_needed_message, new ButtonAction(R.string.btn_refresh) {
            @Override
            public void run() {
                ExternalAppUtils.gotoPlayMarket(BaseDataLoaderFragment.this);
            }
        });
    }

    protected final void processSettingConflict(AbstractRestResultEvent<?> event) {
        checkNotSuccess(event);

        // The relogin button clears every local store first, then runs the application's reset
        // action to clear remaining state and return to the start activity.
        dataLoader.showFullScreenError(true, R.drawable.picture_phone_locked, R.string.error_setting_device_conflict, new ButtonAction(R.string.btn_relogin) {
            @Override
            public void run() {
                LocalStoreFactory.clearAllLocalStores();
                final ResetAction resetAction = getApplication().getResetAction();
                resetAction.clearAll(getContext());
                resetAction.gotoStartActivity(getContext());
            }
        });
    }

    /**
     * Accepts any failed async event; no branch of handleError routes here, so it is reached only
     * when called directly.
     */
    protected final void processCountryMismatchLocationError(AbstractAsyncResultEvent event) {
        checkNotSuccess(event);

        dataLoader.showFullScreenError(true, R.drawable.picture_area_not_supported, R.string.error_country_mismatch_location_error, new ButtonAction(R.string.btn_resign_up) {
            @Override
            public void run() {
                LocalStoreFactory.clearAllLocalStores();
                final ResetAction resetAction = getApplication().getResetAction();
                resetAction.clearAll(getContext());
                resetAction.gotoStartActivity(getContext());
            }
        });
    }


    protected final void processAccountNotRegistered(AbstractRestResultEvent<?> event) {
        checkNotSuccess(event);

        dataLoader.showFullScreenError(true, R.drawable.picture_phone_locked, R.string.error_account_removed, new ButtonAction(R.string.btn_resign_up) {
            @Override
            public void run() {
                LocalStoreFactory.clearAllLocalStores();
                final ResetAction resetAction = getApplication().getResetAction();
                resetAction.clearAll(getContext());
                resetAction.gotoStartActivity(getContext());
            }
        });
    }

    protected final void processLocationAreaNotSupported(AbstractRestResultEvent<?> event) {
        checkNotSuccess(event);

        ErrorUrlResponse errorUrlResponse = event.getErrorBodyAs(ErrorUrlResponse.class);
        // A URL from the error body wins over the fixed fallback link used by the become-partner
        // button.
        final String url = errorUrlResponse.hasUrl() ? errorUrlResponse.getUrl() : "http://ride-service.example/finances";
        dataLoader.showFullScreenError(false, R.drawable.picture_area_not_supported, R.string.error_area_not_supported, new ButtonAction(R.string.btn_become_partner) {
            @Override
            public void run() {
                ExternalAppUtils.openWebLink(BaseDataLoaderFragment.this, url);
            }
        });
    }

    protected final void processFeatureNotSupportedAtYourRegion(AbstractRestResultEvent<?> event) {
        checkNotSuccess(event);

        ErrorUrlResponse errorUrlResponse = event.getErrorBodyAs(ErrorUrlResponse.class);
        // Same URL fallback pattern as the account-locked screen, with the button opening support.
        final String url = errorUrlResponse.hasUrl() ? errorUrlResponse.getUrl() : "http://ride-service.example/support/common";
        dataLoader.showFullScreenError(false, R.drawable.picture_feature_not_available_at_your_region, R.string.error_feature_not_available, new ButtonAction(R.string.btn_to_support) {
            @Override
            public void run() {
                ExternalAppUtils.openWebLink(BaseDataLoaderFragment.this, url);
            }
        });
    }

    protected final void processRequestLimit(AbstractRestResultEvent<?> event) {
        checkNotSuccess(event);

        // A server-supplied message is shown as is; without one, the localized limit message is
        // formatted with the current time.
        ErrorMessageResponse errorMessageResponse = event.getErrorResponse();
        String message = errorMessageResponse.hasMessage() ? errorMessageResponse.getMessage() :
                getString(R.string.error_limit_reached, DateTimeUtils.getNowTime(getActivity()));
        dataLoader.showFullScreenError(false, R.drawable.picture_limit, message, new ButtonAction(R.string.btn_try_again) {
            @Override
            public void run() {
                dataLoader.startLoading(new CancelAction(event.tryAgain()));
            }
        });
    }

    protected final void processInternalError(AbstractRestResultEvent<?> event) {
        checkNotSuccess(event);

        // The numeric status code is formatted into the message; for example, a 500 response shows
        // "500" with the current time.
        String message = getString(R.string.error_internal, String.valueOf(event.getStatusCode()),
                DateTimeUtils.getNowTime(getActivity()));
        dataLoader.showFullScreenError(false, R.drawable.picture_error, message, new ButtonAction(R.string.btn_try_again) {
            @Override
            public void run() {
                dataLoader.startLoading(new CancelAction(event.tryAgain()));
            }
        });
    }

    protected final void processInternalError(int messageResId, AbstractAsyncResultEvent event) {
        checkNotSuccess(event);
        // Reports the failure as a non-fatal exception, wrapping the original throwable and its
        // message, before showing the screen.
        CrashlyticsUtils.logNonFatalException(new PrironixException("Internal error: " + event.getThrowable().getMessage(), event.getThrowable()));

        // A null button action gives this screen no retry path.
        dataLoader.showFullScreenError(false, R.drawable.picture_error, messageResId, null);
    }

    /**
     * Shows only a message resource with no event check, logging or button.
     */
    protected final void processInternalError(int messageResId) {
        dataLoader.showFullScreenError(false, R.drawable.picture_error, messageResId, null);
    }

    protected final void processUserError(String error) {
        // The edit button just hides the overlay so the user can correct input on the current
        // screen.
        dataLoader.showFullScreenError(false, R.drawable.picture_error, error, new ButtonAction(R.string.btn_edit) {
            @Override
            public void run() {
                dataLoader.hideLoading();
            }
        });
    }

    protected final void processUserError(AbstractRestResultEvent<?> event) {
        checkNotSuccess(event);

        // Shows the server's error message from the response body.
        processUserError(event.getErrorResponse().getMessage());
    }

    /**
     * The retry behaviour is supplied by the caller, because no REST event exists here to retry.
     */
    protected final void processPushTokenRegistrationFailedError(Runnable tryAgainAction) {
        String message = getString(R.string.error_push_token_registration);
        dataLoader.showFullScreenError(false, R.drawable.picture_error, message, new ButtonAction(R.string.btn_try_again) {
            @Override
            public void run() {
                tryAgainAction.run();
            }
        });
    }

    protected final void showCustomMessage(@DrawableRes int icon, String message) {
        // An icon of 0 means none was chosen, so the default error picture is used.
        icon = icon == 0 ? R.drawable.picture_error : icon;
        dataLoader.showFullScreenError(false, icon, message, null);
    }

    protected final void showCustomMessage(@DrawableRes int icon, String message, @StringRes int confirmButtonText, @NonNull Runnable confirmAction) {
        icon = icon == 0 ? R.drawable.picture_error : icon;
        dataLoader.showFullScreenError(false, icon, message, new ButtonAction(confirmButtonText) {
            @Override
            public void run() {
                confirmAction.run();
            }
        });
    }

    /**
     * Hides the loader and disables the views while the snackbar shows. On dismiss, the views are
     * re-enabled and the callback runs only if the fragment state is still valid; otherwise
     * neither happens.
     */
    protected final void showSuccessResultMessage(int messageId, @NonNull Runnable dismissCallback) {
        dataLoader.hideLoading();
        disableAllViews();

        SnackbarUtils.showShortSnackbar(getContainer(), messageId, () -> {
            if (isFragmentStateValid()) {
                enableAllViews();
                dismissCallback.run();
            }
        });
    }

    protected final void showSuccessResultMessage(@NonNull Runnable dismissCallback) {
        showSuccessResultMessage(R.string.default_success_message, dismissCallback);
    }

    /**
     * Returns a Runnable, usable as a dismiss callback, that re-enables the views, sets RESULT_OK
     * with a result intent and finishes the host activity; if the fragment is no longer attached
     * to an activity, the Runnable does nothing.
     */
    protected final Runnable finishCurrentActivity() {
        return () -> {
            Activity activity = getActivity();
            if (activity != null) {
                enableAllViews();
                activity.setResult(Activity.RESULT_OK, AndroidUtils.buildResultIntent("OK"));
                activity.finish();
            }
        };
    }

    /**
     * Passes straight through to the loader. The message is typed Object, and callers in this
     * class pass both string resource ids and String values.
     */
    protected final void showFullScreenError(boolean retryAvailable, @DrawableRes int errorPictureResId, @NonNull Object errorMessage, @Nullable ButtonAction buttonAction) {
        dataLoader.showFullScreenError(retryAvailable, errorPictureResId, errorMessage, buttonAction);
    }
}
