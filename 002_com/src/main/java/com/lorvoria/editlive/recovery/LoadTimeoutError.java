package com.lorvoria.editlive.recovery;

/**
 * Thrown when a load operation runs longer than its allowed time.
 */
public final class LoadTimeoutError extends Error {
    /**
     * Extends Error, so catch (Exception) blocks do not intercept it on its way out of a timed
     * load.
     */
    public LoadTimeoutError() {
        super();
    }

    public LoadTimeoutError(Throwable cause) {
        super(cause);
    }
}
