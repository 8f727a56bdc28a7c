/*
 * Declares a managed component that loads city sectors for a list of localities. The caller picks
 * the result event type by passing its class, and can attach an optional Bundle of extra data.
 */
package mobi.prironix.driver.component;

import android.os.Bundle;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

import java.util.List;

import mobi.prironix.common.component.ManagedComponent;
import mobi.prironix.common.event.AbstractAsyncResultEvent;
import mobi.prironix.driver.model.repository.Locality;

public interface CitySectorMapLoader extends ManagedComponent {

    /**
     * Passes null as the extra data to the three-argument form, so implementations only need to
     * handle that one form.
     */
    default void loadCitySectors(@NonNull final List<Locality> localities,
                                 @NonNull final Class<? extends AbstractCitySectorsLoadEvent> eventClass) {
        loadCitySectors(localities, eventClass, null);
    }

    void loadCitySectors(@NonNull final List<Locality> localities,
                         @NonNull final Class<? extends AbstractCitySectorsLoadEvent> eventClass,
                         @Nullable final Bundle data);

    /**
     * Bound for the eventClass argument; any event passed must extend this async-result event.
     */
    abstract class AbstractCitySectorsLoadEvent extends AbstractAsyncResultEvent {
    }
}
