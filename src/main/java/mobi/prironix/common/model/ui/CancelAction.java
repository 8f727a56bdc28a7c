/*
 * Runnable that cancels a Retrofit call and logs its request at debug level, both when it cancels
 * the call and when the call was already canceled.
 */
package mobi.prironix.common.model.ui;

import mobi.prironix.common.utils.LogUtils;

import retrofit2.Call;

import static mobi.prironix.common.utils.LogUtils.LOGD;

/**
 * Simple runnable which will call {@link Call#cancel()}
 */
public class CancelAction implements Runnable {

    private static final String TAG = LogUtils.makeLogTag(CancelAction.class);

    private final Call<?> call;

    public CancelAction(Call<?> call) {
        this.call = call;
    }

    @Override
    public void run() {
        // Checking first avoids a second cancel and lets the log show which of the two cases
        // happened.
        if (call.isCanceled()) {
            LOGD(TAG, "Request already canceled: %s", call.request());
        } else {
            call.cancel();
            LOGD(TAG, "Request is canceled: %s", call.request());
        }
    }
}
