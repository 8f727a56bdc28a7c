/*
 * Creates success and failure events by instantiating the requested class through
 * ReflectionUtils.newInstance and then filling in a throwable, a model or arguments. Overloads
 * without a Bundle pass null, which AbstractEvent.getArgs later reports as Bundle.EMPTY. REST
 * failures are not stored directly; they are wrapped in RestInvokeFailedException so an async
 * event can carry them as its throwable.
 */
package mobi.prironix.common.event;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import mobi.prironix.common.utils.ReflectionUtils;

public final class EventFactory {

    private EventFactory() {

    }

    public static <E extends AbstractAsyncResultEvent> E createFailedEvent(@NonNull Class<E> classEvent,
                                                                           @NonNull Throwable throwable,
                                                                           @Nullable Bundle args) {
        final E event = ReflectionUtils.newInstance(classEvent);
        event.setThrowable(throwable);
        event.setArgs(args);
        return event;
    }

    public static <E extends AbstractAsyncResultEvent> E createFailedEvent(@NonNull Class<E> classEvent,
                                                                           @NonNull Throwable throwable) {
        return createFailedEvent(classEvent, throwable, null);
    }

    /**
     * Wraps the failed REST event in an exception, so status code and error body stay reachable
     * through getErrorEvent on the new event's throwable.
     */
    public static <E extends AbstractAsyncResultEvent, T> E createFailedEvent(@NonNull Class<E> classEvent,
                                                                              @NonNull AbstractRestResultEvent<T> errorEvent,
                                                                              @Nullable Bundle args) {
        final E event = ReflectionUtils.newInstance(classEvent);
        event.setThrowable(new RestInvokeFailedException(errorEvent));
        event.setArgs(args);
        return event;
    }

    public static <E extends AbstractAsyncResultEvent, T> E createFailedEvent(@NonNull Class<E> classEvent,
                                                                              @NonNull AbstractRestResultEvent<T> errorEvent) {
        return createFailedEvent(classEvent, errorEvent, null);
    }

    /**
     * Sets the model before the args; a null model is allowed and stored as given.
     */
    public static <E extends AbstractModelEvent<T>, T> E createSuccessEvent(@NonNull Class<E> classEvent,
                                                                            @Nullable T model,
                                                                            @Nullable Bundle args) {
        final E event = ReflectionUtils.newInstance(classEvent);
        event.setModel(model);
        event.setArgs(args);
        return event;
    }

    public static <E extends AbstractModelEvent<T>, T> E createSuccessEvent(@NonNull Class<E> classEvent,
                                                                            @Nullable T model) {
        return createSuccessEvent(classEvent, model, null);
    }

    /**
     * Success without a model: only the args are set and no throwable is stored.
     */
    public static <E extends AbstractAsyncResultEvent> E createSuccessEvent(@NonNull Class<E> classEvent,
                                                                            @Nullable Bundle args) {
        final E event = ReflectionUtils.newInstance(classEvent);
        event.setArgs(args);
        return event;
    }

    public static <E extends AbstractAsyncResultEvent> E createSuccessEvent(@NonNull Class<E> classEvent) {
        // The cast chooses the Bundle overload; a bare null would be ambiguous with the overload
        // taking a model of type T.
        return createSuccessEvent(classEvent, (Bundle) null);
    }

}
