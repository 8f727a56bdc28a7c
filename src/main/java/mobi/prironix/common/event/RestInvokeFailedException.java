/*
 * Unchecked exception carrying a failed REST result event, so the failure travels as a Throwable
 * while its status code and error body stay reachable.
 */
package mobi.prironix.common.event;

public final class RestInvokeFailedException extends RuntimeException {

    private final AbstractRestResultEvent<?> errorEvent;

    public RestInvokeFailedException(AbstractRestResultEvent<?> errorEvent) {
        this.errorEvent = errorEvent;
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public AbstractRestResultEvent<?> getErrorEvent() {
        return errorEvent;
    }

}
