package com.lorvoria.edu.emory.mathcs.backport.java.util.concurrent.helpers;

/**
 * An interface for classes that provide finer grain timestamps than
 * are available from {@link System#currentTimeMillis}.  If
 * <tt>currentTimeMillis</tt> is sufficient, then it can be useful to
 * use one of the existing methods of converting to or from specific
 * time representations, instead of just using long longs directly.
 * But if not, a custom implementation can be plugged in.
 *
 */
public interface NanoTimer {
    /**
     * Returns the current time, in nanoseconds
     **/
    public long nanoTime();
}
