package com.lorvoria.editlive.common;

/**
 * Thrown to cancel a load that has taken too long. It extends Error rather
 * than Exception, so <code>catch (Exception e)</code> does not catch it.
 */
public final class CancelLoadingError extends Error {

    private static final long serialVersionUID = 4612632623111217211L;

    public CancelLoadingError() {
        super();
    }

    /**
     * Keeps the original failure as the cause.
     */
    public CancelLoadingError(Throwable cause) {
        super(cause);
    }

}
