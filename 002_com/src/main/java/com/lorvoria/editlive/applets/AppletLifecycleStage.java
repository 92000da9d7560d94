package com.lorvoria.editlive.applets;

/**
 * Only OPEN counts as ready. EditLiveJava.isReady and the onInitComplete callbacks both check for
 * it.
 */
public enum AppletLifecycleStage {
    /**
     * Initial state when the applet has not been started.
     */
    INITIAL,
    /**
     * Applet is being opened.
     */
    OPENING,
    /**
     * Applet is running and fully interactive.
     */
    OPEN,
    /**
     * Applet is in an unrecoverable error state.
     */
    FAILED,
    /**
     * Applet is in the process of stopping.
     */
    STOPPING,
    /**
     * Applet is in the process of being closed.
     */
    CLOSING,
    /**
     * Applet is closed.
     */
    CLOSED,
}
