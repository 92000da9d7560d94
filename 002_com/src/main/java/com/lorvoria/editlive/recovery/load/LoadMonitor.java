package com.lorvoria.editlive.recovery.load;

import com.lorvoria.functional.function.Supplier;
import com.lorvoria.functional.core.Task;

/**
 * Interface for monitoring large load operations.
 */
public interface LoadMonitor {

    /**
     * Start this monitor.
     */
    void start();

    /**
     * Override the default crash timeout of 20 seconds with a caller-specified value.
     *
     * @param seconds number of seconds after which a timeout error will occur
     */
    void setMinCrashTimeout(int seconds);

    /**
     * Report timings of an important step in the loading operation.
     */
    void checkpoint();

    /**
     * Like checkpoint, but takes a message describing the operation being marked.
     */
    void mark(String msg);

    /**
     * Stop running this monitor. Must be paired with each call to start.
     */
    void finish();

    /**
     * Like finish(), but if <tt>doLog</tt> is true log a completion message.
     *
     * @param doLog should completion be marked in the same way checkpoints are?
     */
    void complete(boolean doLog);

    /**
     * Run the load task, performing the specified <tt>fallback</tt> action on a timeout event.
     */
    <T> T runTimed(Task fallback, Supplier<T> task);

    /**
     * Run the load task, performing a standard fallback on a timeout event.
     */
    <T> T run(Supplier<T> task);
}
