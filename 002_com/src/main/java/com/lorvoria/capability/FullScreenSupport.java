package com.lorvoria.capability;

import java.awt.Window;

/**
 * Enables full screen support if available.
 */
public interface FullScreenSupport extends Availability {

    /**
     * Call this only after isAvailable() has returned true.
     */
    void enableFullScreen(Window window);
}
