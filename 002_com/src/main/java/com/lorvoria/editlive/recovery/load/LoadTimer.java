/*
 * Times a load operation against a crash timeout in seconds, 20 unless changed. It runs no timer
 * thread of its own. The elapsed time is checked only when checkpoint or mark is called between
 * start and finish, and crossing the limit throws LoadTimeoutError once per run. runTimed wraps a
 * supplier in start and finish, runs the fallback on a timeout and rethrows. Every state-touching
 * method is synchronized on the instance.
 */
package com.lorvoria.editlive.recovery.load;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.recovery.LoadTimeoutError;
import com.lorvoria.functional.Actions;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.functional.core.Task;

/**
 * A helper class for tracking the time taken to complete a load operation.
 */
public final class LoadTimer implements LoadMonitor {
    private static final Log log = LogFactory.getLog(LoadTimer.class);

    private final Task fallback;

    private long startTime;        // in milliseconds
    private boolean running;
    /**
     * Seconds; compared against the rounded elapsed time in report.
     */
    private int minCrashTimeout = 20;
    /**
     * Set when the timeout error is thrown and cleared by start, so each run throws at most once.
     */
    private boolean timedOut;

    public LoadTimer() {
        // The public constructor uses a no-op fallback, so run only rethrows the timeout error.
        this(Actions.NO_OP);
    }

    /**
     * @param fallback action to take on a timeout.
     */
    private LoadTimer(Task fallback) {
        this.fallback = fallback;
    }

    @Override
    public synchronized void start() {
        // A start while already running keeps the earlier start time rather than restarting the
        // clock.
        if (!running) {
            startTime = System.currentTimeMillis();
            running = true;
            timedOut = false;
        }
    }

    @Override
    public synchronized void setMinCrashTimeout(int seconds) {
        // Zero or negative values are rejected with IllegalArgumentException.
        if (seconds > 0) {
            minCrashTimeout = seconds;
        }
        else {
            throw new IllegalArgumentException(new StringBuilder("Invalid value ").
                    append(seconds).append(" for MinCrashTimeout").toString());
        }
    }

    @Override
    public synchronized void checkpoint() {
        report(null, false);
    }

    @Override
    public synchronized void mark(String message) {
        report(message, true);
    }

    private synchronized void report(String msg, boolean doLog) {
        // Before start or after finish, checkpoints do nothing and never throw.
        if (!running) {
            return;
        }
        
        float elapsed = elapsedSeconds();
        if (doLog) {
            log.debug(new StringBuilder("load progress, after "). 
                    append(msg).append(": ").append(elapsed).append('s').toString());
        }
        // a timeout is thrown only once per run
        if (elapsed > minCrashTimeout) {
            if (!timedOut) {
                timedOut = true;
                throw new LoadTimeoutError();
            }
        }
    }

    private synchronized float elapsedSeconds() {
        if (!running) {
            return 0f;
        } else {
            long now = System.currentTimeMillis();
            long elapsed = now - startTime;
            // Rounds to tenths of a second. For example, 12345 ms becomes 123.45, which rounds to
            // 123 and gives 12.3 s.
            return Math.round(elapsed / 100f) / 10f;
        }
    }

    @Override
    public synchronized void finish() {
        complete(false);
    }

    @Override
    public synchronized void complete(boolean doLog) {
        if (running) {
            if (doLog) {
                log.debug(new StringBuilder("load progress, complete: ").append(
                        elapsedSeconds()).append('s').toString());
            }
            // Resetting running also makes elapsedSeconds return 0 until the next start.
            startTime = -1L;
            running = false;
        }
    }

    /**
     * Run the load task, performing the <tt>fallback</tt> on a timeout event.
     */
    @Override
    public <T> T runTimed(Task fallback, Supplier<T> task) {
        // If this timer was already running, start keeps the outer start time, but the finally
        // block still stops the timer when this call returns.
        start();
        try {
            return task.get();
        }
        catch (LoadTimeoutError e) {
            // The fallback runs before the error propagates. The finally block then stops the
            // timer either way.
            fallback.perform();
            throw e;
        }
        finally {
            finish();
        }
    }

    /**
     * Run the load task, performing the standard fallback on a timeout event.
     */
    @Override
    public <T> T run(Supplier<T> task) {
        return runTimed(fallback, task);
    }
}
