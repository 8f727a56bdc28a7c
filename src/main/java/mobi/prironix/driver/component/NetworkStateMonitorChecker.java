/*
 * Declares start and stop of network monitoring, plus the event type that reports whether the
 * network is active.
 */
package mobi.prironix.driver.component;

import mobi.prironix.driver.event.monitor.AbstractStateChangedEvent;

public interface NetworkStateMonitorChecker {

    void startMonitoring();

    void stopMonitoring();

    /**
     * Carries the network's active flag through the shared state-changed base.
     */
    final class NetworkStateChangedEvent extends AbstractStateChangedEvent {
        public NetworkStateChangedEvent(final boolean isActive) {
            super(isActive);
        }
    }

}
