/*
 * Implements every cleanup callback with an empty body, so an applet using it does no init or
 * cleanup work through the strategy.
 */
package com.lorvoria.editlive.applets.cleanup;

import java.awt.event.ComponentEvent;

public class NoOpCleanupStrategy implements CleanupStrategy {
    public void init() {
    }

    public void stop() {
    }

    public void destroy() {
    }

    public void cleanUp() {
    }

    public void componentShown(ComponentEvent e) {
    }

    public void componentHidden(ComponentEvent e) {
    }
}
