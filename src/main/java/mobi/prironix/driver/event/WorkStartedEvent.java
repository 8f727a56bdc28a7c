package mobi.prironix.driver.event;

/**
 * Carries one flag, fixed at construction, telling receivers whether work began a new session.
 */
public final class WorkStartedEvent {

    private final boolean newSession;

    public WorkStartedEvent(boolean newSession) {
        this.newSession = newSession;
    }

    public boolean isNewSession() {
        return newSession;
    }
}
