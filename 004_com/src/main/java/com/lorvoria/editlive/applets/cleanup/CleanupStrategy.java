package com.lorvoria.editlive.applets.cleanup;

import java.awt.event.ComponentEvent;

/**
 * Defines an interface for an applet cleanup strategy
 */
public interface CleanupStrategy {

    /**
     * you need to call this from init
     */
    void init();

    /**
     *
     * you need to call this from stop
     */
    void stop();

    /**
     * You need to call this from destroy
     */
    void destroy();

    /**
     * You need to call this from {@link ELJApplet#cleanUp()}.
     */
    void cleanUp();

    /**
     * You need to call this if you are a component listener, for componentShown.
     * @param e ComponentEvent
     */
    void componentShown(ComponentEvent e);

    /**
     * You need to call this if you are a component listener, for componentHidden.
     * @param e ComponentEvent
     */
    void componentHidden(ComponentEvent e);
}
