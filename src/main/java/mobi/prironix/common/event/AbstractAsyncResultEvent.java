package mobi.prironix.common.event;

/**
 * Result of work that finished off the caller's thread. A result counts as successful while no
 * throwable is set; REST events override isSuccess with their status code.
 */
public abstract class AbstractAsyncResultEvent extends AbstractEvent {

    private Throwable throwable;

    public Throwable getThrowable() {
        return throwable;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    public boolean isSuccess() {
        return throwable == null;
    }

    /**
     * True when the failure wraps a failed REST result (see EventFactory), so handlers can route it
     * by that result's status code.
     */
    public boolean isRestInvokeFailed() {
        return getThrowable() instanceof RestInvokeFailedException;
    }

}
