/*
 * Declares start and stop of location tracking and access to the last known point. It also defines
 * two event types: one carrying a tracked LocationPoint and one reporting whether GPS is active.
 */
package mobi.prironix.driver.component;

import android.support.annotation.Nullable;

import mobi.prironix.common.model.location.LocationPoint;
import mobi.prironix.driver.event.monitor.AbstractStateChangedEvent;

public interface LocationTracker {

    void startTracking();

    void stopTracking();

    /**
     * May return null, so callers must handle a missing point.
     */
    @Nullable
    LocationPoint getLastLocationPoint();

    /**
     * Immutable holder for one tracked point; the point is stored as given, with no null check.
     */
    final class LocationTrackEvent {
        private final LocationPoint locationPoint;

        public LocationTrackEvent(final LocationPoint locationPoint) {
            this.locationPoint = locationPoint;
        }

        public LocationPoint getLocationPoint() {
            return locationPoint;
        }
    }

    /**
     * Carries only the active flag, passed to the shared state-changed base.
     */
    final class GPSStateEvent extends AbstractStateChangedEvent {
        public GPSStateEvent(final boolean isActive) {
            super(isActive);
        }
    }
}
