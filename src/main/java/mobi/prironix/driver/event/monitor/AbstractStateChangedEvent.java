package mobi.prironix.driver.event.monitor;

/**
 * Base for state-change events, holding one online flag fixed when the subclass is constructed.
 */
public abstract class AbstractStateChangedEvent {

    private final boolean online;

    public AbstractStateChangedEvent(boolean online) {
        this.online = online;
    }

    public boolean isOnline() {
        return online;
    }
}
