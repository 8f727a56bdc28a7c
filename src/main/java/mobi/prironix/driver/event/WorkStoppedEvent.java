package mobi.prironix.driver.event;

import mobi.prironix.driver.model.rest.response.work.WorkStopResponse;

/**
 * Carries the WorkStopResponse it was built with; the constructor stores it as given, without a
 * check.
 */
public final class WorkStoppedEvent {

    private final WorkStopResponse response;

    public WorkStoppedEvent(WorkStopResponse response) {
        this.response = response;
    }

    public WorkStopResponse getResponse() {
        return response;
    }
}
