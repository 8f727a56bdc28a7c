/*
 * Adapts a Retrofit Call to Cancelable so callers can stop a request without touching Retrofit
 * types.
 */
package mobi.prironix.common.model.impl;

import android.support.annotation.NonNull;

import mobi.prironix.common.model.Cancelable;
import mobi.prironix.common.utils.LogUtils;

import retrofit2.Call;

public class RetrofitCallCancelable implements Cancelable {
    private static final String TAG = LogUtils.makeLogTag(RetrofitCallCancelable.class);

    private Call<?> call;

    public RetrofitCallCancelable(@NonNull Call<?> call) {
        this.call = call;
    }

    @Override
    public void cancel() {
        // Clearing the reference after cancelling turns later cancel calls into no-ops and logs
        // only once.
        if (call != null && !call.isCanceled()) {
            call.cancel();
            call = null;
            LogUtils.LOGI(TAG, "Retrofit request canceled");
        }
    }
}
