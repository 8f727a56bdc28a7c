/*
 * Declares a fragment-managed component that resolves the driver's current location from a
 * LocationPoint. It reports through an event of a caller-chosen class, which can tell a country
 * mismatch apart from other failures.
 */
package mobi.prironix.driver.component;

import android.support.annotation.NonNull;

import mobi.prironix.common.component.ManagedFragmentComponent;
import mobi.prironix.common.event.AbstractAsyncResultEvent;
import mobi.prironix.common.model.exception.CountryMismatchLocationException;
import mobi.prironix.common.model.location.LocationPoint;

public interface DriverLocationResolver extends ManagedFragmentComponent {

    void resolveCurrentDriverLocation( @NonNull LocationPoint locationPoint,
                                       @NonNull Class<? extends AbstractDriverLocationResolveEvent> eventClass);

    abstract class AbstractDriverLocationResolveEvent extends AbstractAsyncResultEvent {
        /**
         * True only when the event's throwable is a CountryMismatchLocationException; a null
         * throwable or any other failure gives false.
         */
        public final boolean isOtherCountryDetected() {
            return getThrowable() instanceof CountryMismatchLocationException;
        }
    }
}
