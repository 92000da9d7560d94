/*
 * Rethrows ThreadDeath and re-sets the interrupt flag for InterruptedException; every other
 * throwable is ignored and the call returns normally.
 */
package com.lorvoria.editlive.util.core;

public final class ExceptionUtils {
    private ExceptionUtils() {
    }

    public static void rethrowIfUnsafe(Throwable t) throws ThreadDeath {
        if (t instanceof ThreadDeath) {
            throw (ThreadDeath) t;
        } else if (t instanceof InterruptedException) {
            // Restore the interrupted state of the current thread
            Thread.currentThread().interrupt();
        }
    }
}
