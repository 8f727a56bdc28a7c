/*
 * Builds an Error that shows where the main looper thread, and optionally other threads, currently
 * are, with each sampled stack becoming one link in a cause chain. New and NewMainOnly read live
 * stacks, wrap each in a $ snapshot of title and frames, and link the snapshots through $._Thread,
 * so printing the error prints every thread in turn.
 */
package mobi.prironix.common.config.anrwatcher;

import android.os.Looper;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ANRError extends Error {

    private static final long serialVersionUID = 1L;

    /**
     * Keeps snapshots in a TreeMap so that, after the chain is built, the main thread is printed
     * first.
     */
    static ANRError New(final String pNameFilter, final boolean pLogThreadsWithoutStackTrace) {
        final Thread mainLooperThread = Looper.getMainLooper().getThread();
        // The main looper thread compares greater than every other thread, so it is iterated last;
        // other threads sort by name in reverse.
        final Map<Thread, StackTraceElement[]> stackTraceById = new TreeMap<>(
                (thread1, thread2) -> {
                    if (thread1 == thread2) {
                        return 0;
                    }
                    if (thread1 == mainLooperThread) {
                        return 1;
                    }
                    if (thread2 == mainLooperThread) {
                        return -1;
                    }
                    return thread2.getName().compareTo(thread1.getName());
                }
        );

        for (final Map.Entry<Thread, StackTraceElement[]> threadEntry : Thread.getAllStackTraces().entrySet()) {
            // The main looper thread is always kept; any other thread is kept only if its name
            // starts with pNameFilter and, unless pLogThreadsWithoutStackTrace is set, its stack
            // is non-empty.
            if (
                    threadEntry.getKey() == mainLooperThread ||
                    (
                        threadEntry.getKey().getName().startsWith(pNameFilter) &&
                        (
                            pLogThreadsWithoutStackTrace ||
                            threadEntry.getValue().length > 0
                        )
                    )
             ) {
                stackTraceById.put(threadEntry.getKey(), threadEntry.getValue());
            }
        }

        // Makes sure the main looper thread is present even when the snapshot map lacked it, by
        // sampling its stack directly.
        if (!stackTraceById.containsKey(mainLooperThread)) {
            stackTraceById.put(mainLooperThread, mainLooperThread.getStackTrace());
        }

        $._Thread threadErrorChain = null;
        for (final Map.Entry<Thread, StackTraceElement[]> threadEntry : stackTraceById.entrySet()) {
            final $ threadSnapshot = new $(getThreadTitle(threadEntry.getKey()), //display name
                    threadEntry.getValue() //stack trace
            );
            // Each new link takes the previous one as its cause, which reverses the iteration
            // order: threads C, B, A, then main print as main, caused by A, then B, then C.
            threadErrorChain = threadSnapshot.new _Thread(threadErrorChain);
        }

        return new ANRError(threadErrorChain);
    }

    static ANRError NewMainOnly() {
        final Thread mainLooperThread = Looper.getMainLooper().getThread();
        final StackTraceElement[] mainThreadStackTrace = mainLooperThread.getStackTrace();

        final $ threadSnapshot = new $(
                getThreadTitle(mainLooperThread), //display name
                mainThreadStackTrace //stack trace
        );

        final $._Thread threadErrorChain = threadSnapshot.new _Thread(null);

        return new ANRError(threadErrorChain);
    }

    /**
     * Example: a runnable thread named main gives "main (state = RUNNABLE)".
     */
    private static String getThreadTitle(final Thread pThread) {
        return pThread.getName()+" (state = "+pThread.getState()+")";
    }

    private ANRError(final $._Thread pThreadError) {
        super("Application Not Responding", pThreadError);
    }

    private static class $ implements Serializable {

        private final String _name;
        private final StackTraceElement[] _stackTrace;

        private $(final String pName, final StackTraceElement[] pStackTrace) {
            _name = pName;
            _stackTrace = pStackTrace;
        }

        /**
         * Being an inner class, each link uses the enclosing snapshot's title as its message and
         * its frames through fillInStackTrace, which Throwable's constructor calls.
         */
        private class _Thread extends Throwable {

            private _Thread(_Thread pCauseThreadError) {
                super(_name, pCauseThreadError);
            }

            @Override
            public Throwable fillInStackTrace() {
                setStackTrace(_stackTrace);
                return this;
            }
        }
    }

    @Override
    public Throwable fillInStackTrace() {
        setStackTrace(new StackTraceElement[0]); //stack trace not needed for parent error
        return this;
    }
}
