/*
 * Runs a once-per-second tick on a single named background thread and passes the running count of
 * ticked seconds to a listener. Call start once, then suspend and resume to pause and continue,
 * and finally shutdown; suspend, resume and shutdown throw IllegalStateException before start. A
 * static counter allows only one started, not yet shut down, timer per process.
 */
package mobi.prironix.driver.component.taximeter.impl;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import mobi.prironix.common.utils.DateTimeUtils;
import mobi.prironix.common.utils.LogUtils;
import mobi.prironix.driver.component.Taximeter;

final class TaximeterTimer {

    private static final String TAG = LogUtils.makeLogTag(Taximeter.class);
    /**
     * Incremented by start and decremented by shutdown; start refuses to run while it is above
     * zero.
     */
    private static int counter = 0;

    interface OnSecondPassedListener{
        void onSecondPassed(int counter);
    }

    private ScheduledExecutorService executorService;
    private ScheduledFuture<?> future;
    /**
     * Captured when the object is constructed, not when start is called.
     */
    private final long startTimeInSeconds = DateTimeUtils.nowInSeconds();
    /**
     * Kept across suspend and resume, so counting continues: after ticks 1 to 5, a suspend and a
     * resume, the next tick reports 6.
     */
    private int secondsPassed = 0;

    void start(final OnSecondPassedListener listener) {
        if (counter > 0) {
            throw new IllegalStateException("Only one started instance allowed per application");
        }
        executorService = Executors.newScheduledThreadPool(1, r -> new Thread(r, "txmrTimerThread"));
        // The first tick fires one second after scheduling, then one every second.
        future = executorService.scheduleAtFixedRate(() -> listener.onSecondPassed(++secondsPassed), 1, 1, TimeUnit.SECONDS);
        counter++;
        LogUtils.LOGD(TAG, "Started new TaximeterTimer: %s", this);
    }

    boolean isStarted(){
        return executorService != null;
    }

    void suspend() {
        if (executorService == null) {
            throw new IllegalStateException("Not started");
        }
        if (future != null) {
            // cancel(true) may interrupt a listener call that is running at that moment.
            future.cancel(true);
            future = null;
        }
    }

    void resume(final OnSecondPassedListener listener) {
        if (executorService == null) {
            throw new IllegalStateException("Not started");
        }
        if (future != null) {
            // Cancelling any existing schedule first stops two schedules from ticking at once when
            // resume is called twice.
            future.cancel(true);
        }
        future = executorService.scheduleAtFixedRate(() -> listener.onSecondPassed(++secondsPassed), 1, 1, TimeUnit.SECONDS);
    }

    long getStartedUnixTime() {
        return startTimeInSeconds;
    }

    void shutdown() {
        if (!isStarted()) {
            throw new IllegalStateException("Not started");
        }
        if (future != null) {
            suspend();
        }
        if (executorService != null) {
            // shutdownNow stops the thread; clearing the field and decrementing counter lets
            // another timer, or this one, start again.
            executorService.shutdownNow();
            executorService = null;
            counter--;
            LogUtils.LOGD(TAG, "Shutdown TaximeterTimer: %s", this);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '@' + Integer.toHexString(hashCode());
    }

}
