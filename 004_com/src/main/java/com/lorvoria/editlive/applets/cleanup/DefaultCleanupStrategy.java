/*
 * Maps each applet lifecycle callback directly onto the held applet. init runs doDoInit; stop,
 * destroy, cleanUp and componentHidden all call startCleanupStuff; componentShown does nothing.
 * Because a hidden component triggers full cleanup here, the applet's state is cleaned each time
 * it is hidden.
 */
package com.lorvoria.editlive.applets.cleanup;

import com.lorvoria.editlive.applets.ELJApplet;
import com.lorvoria.functional.closures.F;

import java.awt.event.ComponentEvent;

public class DefaultCleanupStrategy implements CleanupStrategy {

    /**
     * Factory that builds one strategy per applet, so a strategy can be chosen as a value.
     */
    public static final F<ELJApplet, CleanupStrategy> nu = new F<ELJApplet, CleanupStrategy>() {
        public CleanupStrategy apply(ELJApplet eljApplet) {
            return new DefaultCleanupStrategy(eljApplet);
        }
    };


    private final ELJApplet eljApplet;

    public DefaultCleanupStrategy(ELJApplet eljApplet) {
        this.eljApplet = eljApplet;
    }

    public void init() {
        eljApplet.doDoInit();
    }

    public void stop() {
        eljApplet.startCleanupStuff();
    }

    public void destroy() {
        eljApplet.startCleanupStuff();
    }

    public void cleanUp() {
        eljApplet.startCleanupStuff();
    }

    public void componentShown(ComponentEvent e) {
    }

    public void componentHidden(ComponentEvent e) {
        eljApplet.startCleanupStuff();
    }

}
