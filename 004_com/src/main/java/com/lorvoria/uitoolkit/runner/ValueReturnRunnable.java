package com.lorvoria.uitoolkit.runner;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

/**
 * Sometimes an operation takes a fairly long time to complete and we want to spawn
 * the call on a different thread so that we can show something on the Event Dispatch
 * thread in the meantime and then use the result for follow-up anyway. For example,
 * showing a please wait dialog to the user is likely to require execution on a separate
 * thread and then doing follow up on the Event Dispatch thread to remove the dialog.
 *
 * This class is an extension of runnable. All runnables simply implement doRun and the
 * {@link ValueReturnRunnable#getValue} method should be requested from where the thread is
 * called. getValue will return the result of doRun() or will throw an Error or a RuntimeException.
 *
 * The only requirement is that the value returned by the getValue method has the correct type
 * when implementing these sub classes.
 */
public abstract class ValueReturnRunnable<T> implements Runnable {
    private static final Log LOG = LogFactory.getLog(ValueReturnRunnable.class);
    private Throwable thrownError;
    /**
     * Stays unchanged when doRun throws, and is null until run() has completed.
     */
    private T result;

    /**
     * Catches every Throwable, so run() never throws. The failure is kept for getValue.
     */
    public void run() {
        try {
            result = doRun();
        } catch (Throwable t) {
            thrownError = t;
        }
    }

    protected abstract T doRun();

    /**
     * Throws an Error or RuntimeException if the thrownError is not null,
     * otherwise will return result.
     *
     * @return the result of doRun()
     */
    public T getValue() {
        // An Error is rethrown as it is. Any other Throwable, including a RuntimeException, is
        // wrapped in a new RuntimeException, so callers find the original through getCause().
        if (thrownError != null) {
            LOG.debug("Exception thrown by ValueReturn Original call stack:");
            LOG.debug("Thrown error from ValueReturnRunnable:", thrownError);
            if (thrownError instanceof Error) {
                throw (Error) thrownError;
            }
            throw new RuntimeException(thrownError);
        }

        return result;
    }
}
