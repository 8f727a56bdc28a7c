/*
 * Turns Retrofit callbacks into EventBus events. Each result is packed into a fresh instance of
 * the given event class together with the caller's optional Bundle and posted on the default bus.
 * Non-success results also carry the call and this callback for retrying, plus a status code or
 * throwable and an error text. Cancelled requests are only logged and post nothing.
 */
package mobi.prironix.common.rest;

import android.os.Bundle;
import android.support.annotation.NonNull;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import mobi.prironix.common.event.AbstractRestResultEvent;
import mobi.prironix.common.model.PrironixException;
import mobi.prironix.common.model.rest.StatusCodes;
import mobi.prironix.common.utils.CrashlyticsUtils;
import mobi.prironix.common.utils.LogUtils;
import mobi.prironix.common.utils.ReflectionUtils;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class CallbackBuilder {
    private static final String TAG = LogUtils.makeLogTag(CallbackBuilder.class);

    /**
     * Same as the two-argument form with no Bundle, so the posted event gets null args.
     */
    public static <T> Callback<T> buildCallback(Class<? extends AbstractRestResultEvent<T>> type) {
        return buildCallback(type, null);
    }

    public static <T> Callback<T> buildCallback(Class<? extends AbstractRestResultEvent<T>> type, Bundle args) {
        return new RestCallback<>(type, args);
    }

    private static final class RestCallback<T> implements Callback<T> {
        private final Class<? extends AbstractRestResultEvent<T>> eventClass;
        private final Bundle args;

        private RestCallback(Class<? extends AbstractRestResultEvent<T>> eventClass, Bundle args) {
            this.eventClass = eventClass;
            this.args = args;
        }

        @Override
        public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {
            AbstractRestResultEvent<T> event = ReflectionUtils.newInstance(eventClass);
            event.setArgs(args);
            if (response.isSuccessful()) {
                // A 2xx response sets the SUCCESS constant rather than the actual HTTP code and
                // carries the parsed body.
                event.setStatusCode(StatusCodes.SUCCESS);
                event.setModel(response.body());
            } else {
                event.setStatusCode(response.code());
                // Hands the call and this callback to the event, so a retry can reuse the same
                // handling.
                event.setTryAgainData(call, this);
                ResponseBody errorBody = response.errorBody();
                if (errorBody != null) {
                    try {
                        event.setErrorBody(errorBody.string());
                    } catch (IOException e) {
                        // A body that cannot be read is reported as non-fatal, and the event is
                        // still posted without error text.
                        CrashlyticsUtils.logNonFatalException(new PrironixException("Convert failed: " + e.getMessage(), e));
                    }
                }
            }
            EventBus.getDefault().post(event);
        }

        @Override
        public void onFailure(@NonNull Call<T> call, @NonNull Throwable t) {
            // Cancellation is recognised only by exact class plus message, compared
            // case-insensitively: an IOException saying Canceled, or a SocketException saying
            // Socket closed. Subclasses or other texts fall through to the error path.
            if ((t.getClass() == IOException.class && "Canceled".equalsIgnoreCase(t.getMessage())) ||
                    (t.getClass() == SocketException.class && "Socket closed".equalsIgnoreCase(t.getMessage()))) {
                LogUtils.LOGD(TAG, "Request is canceled: %s", call.request());
            } else {
                AbstractRestResultEvent<T> event = ReflectionUtils.newInstance(eventClass);
                event.setThrowable(t);
                event.setArgs(args);
                event.setTryAgainData(call, this);
                // SocketTimeoutException and UnknownHostException are not SocketException
                // subclasses, so each is tested separately. EOF counts anywhere in the cause
                // chain, as in an IOException wrapping an EOFException.
                if (t instanceof SocketException || t instanceof SocketTimeoutException ||
                        t instanceof UnknownHostException || isEOFException(t)) {
                    event.setNetworkError();
                    LogUtils.LOGE(TAG, "Network error: %s: %s", t.getClass().getName(), t.getMessage());
                } else {
                    event.setThrowable(t);
                    // Failures other than network errors are reported as non-fatal with the
                    // request description attached.
                    CrashlyticsUtils.logNonFatalException(new PrironixException("Request failed: " + call.request().toString(), t));
                }
                // In both branches the throwable's message becomes the error text, and it may be
                // null.
                event.setErrorBody(t.getMessage());
                EventBus.getDefault().post(event);
            }
        }

        // Walks the cause chain looking for an EOFException
        private boolean isEOFException(@NonNull Throwable originalThrowable) {
            Throwable currentThrowable = originalThrowable;
            do {
                if (currentThrowable instanceof EOFException) {
                    return true;
                }
                // Stops at the end of the chain, or at a throwable that names itself as its own
                // cause, which would otherwise be revisited forever.
                if (currentThrowable == currentThrowable.getCause() || currentThrowable.getCause() == null) {
                    return false;
                }
                currentThrowable = currentThrowable.getCause();
            } while (true);
        }
    }

    private CallbackBuilder() {
    }
}
