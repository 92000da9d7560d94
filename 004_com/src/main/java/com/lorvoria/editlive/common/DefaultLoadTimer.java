package com.lorvoria.editlive.common;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.functional.closures.Effect;
import com.lorvoria.functional.closures.Thunk;
import com.lorvoria.functional.factory.Effects;

public final class DefaultLoadTimer implements LoadTimer {
    private static final Log log = LogFactory.getLog(DefaultLoadTimer.class);

    private long startTime;
    private boolean isLoading;
    private boolean haveWarned;
    /**
     * Runs when run(Thunk) cancels a load. It does nothing unless supplied.
     */
    private final Effect defaultDie;

    /** Default crash timeout in seconds. */
    private static final int DEFAULT_MIN_CRASH_TIMEOUT = 10;

    /** The timeout in seconds before the load is cancelled */
    private int minCrashTimeout = DEFAULT_MIN_CRASH_TIMEOUT;

    public DefaultLoadTimer() {
	this(Effects.noOp);
    }
    public DefaultLoadTimer(final Effect defaultDie) {
	this.defaultDie = defaultDie;
    }

    /**
     * Start the timer.
     */
    public void start() {
        /* nested calls to start keep the original start time */
        if (!isLoading) {
            startTime = System.currentTimeMillis();
            isLoading = true;
            haveWarned = false;
        }
    }

    /**
     * Sets how many seconds to wait before breaking out of a load.
     */
    public void setMinCrashTimeout(final int timeout) {
        // Zero and negative values are rejected. The timeout must be at least one second.
        if (timeout > 0) {
            this.minCrashTimeout = timeout;
        } else {
            throw new IllegalArgumentException("Invalid value " + timeout + " for MinCrashTimeout");
        }
    }

    /**
     * Gets the currently set crash timeout.
     */
    public int getMinCrashTimeout() {
        return minCrashTimeout;
    }

    /**
     * Are we currently waiting for a load event to be finished.
     */
    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Check the elapsed time, cancelling the load once the crash timeout is exceeded.
     */
    public void progress() {
        progressWithLog(null, false);
    }

    public void progress(final String activity) {
        progressWithLog(activity, true);
    }

    private void progressWithLog(final String activity, final boolean showLog) {
        if (isLoading) {
            final float timeSpent = calculateTime();

            if (showLog) {
                log.debug("load progress, after " + activity + ": " + timeSpent + 's');
            }

            // The comparison is strict, so exactly minCrashTimeout seconds does not cancel. The
            // error is thrown only once per start. Later calls return normally until stop and a
            // new start.
            if (timeSpent > minCrashTimeout && !haveWarned) {
                haveWarned = true;

                throw new CancelLoadingError();
            }
        }
    }

    private float calculateTime() {
        // Elapsed seconds are rounded to one decimal. For example, 12345 ms becomes 123.45, which
        // rounds to 123 and gives 12.3 s.
        return isLoading ? Math.round((System.currentTimeMillis() - startTime) / 100f) / 10f : 0f;
    }

    /**
     * Stop timing.
     */
    public synchronized void stop() {
        stop(false);
    }

    public synchronized void stop(final boolean showLog) {
        if (isLoading) {
            if (showLog) {
                log.debug("load progress, complete: " + calculateTime() + 's');
            }

            // -1 marks that no load is being timed.
            startTime = -1;
            isLoading = false;
        }
    }

    public <T> T run(final Effect die, final Thunk<T> fx) {
        start();
        try {
            return fx.get();
        } catch (CancelLoadingError e) {
            // die runs before the error is rethrown. stop runs in every case, even when start kept
            // an earlier start time.
            die.perform();
            throw e;
        } finally {
            stop();
        }
    }

    public <T> T run(final Thunk<T> fx) {
	return run(defaultDie, fx);
    }
}
