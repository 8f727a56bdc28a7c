/*
 * Unchecked exception whose four constructors pass message, cause and flags straight to
 * RuntimeException.
 */
package mobi.prironix.common.model;

import android.annotation.TargetApi;
import android.support.annotation.Keep;

/**
 * Keep stops code shrinking from removing or renaming this class.
 */
@Keep
public class PrironixException extends RuntimeException {
    public PrironixException(String detailMessage) {
        super(detailMessage);
    }

    public PrironixException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public PrironixException(Throwable throwable) {
        super(throwable);
    }

    /**
     * The RuntimeException constructor with suppression and stack-trace flags exists only from API
     * level 24.
     */
    @TargetApi(24)
    public PrironixException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
