/*
 * Applet that acts on its applet parameters once it is shown, rather than in init or start. init
 * only registers the applet as its own component listener; componentShown then runs jbInit, which
 * either forwards a custom action to AppletList or asks AppletList to upload the page with the
 * given ID. If neither parameter is present, it only logs an error.
 */
package com.lorvoria.editlive.java2;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JApplet;

/**
 * Applet that is used in the event that this EditLive instance was loaded with
 * content but we do not have LiveConnect available.
 */
public class POSTApplet extends JApplet implements ComponentListener {



    /**
     * When true, the two-argument getParameter reads system properties instead of applet
     * parameters.
     */
    boolean isStandalone = false;

    private static final Log log = LogFactory.getLog(POSTApplet.class);

    //Construct the applet
    public POSTApplet() {
        log.trace("enter POSTApplet()");
    }

    //Get a parameter value
    public String getParameter(String key, String def) {
        // If the applet parameter is null, def is returned instead.
        return isStandalone ? System.getProperty(key, def) :
        (getParameter(key) != null ? getParameter(key) : def);
    }

    //Initialise the applet
    public void init() {
        log.debug("Using POST Applet instead of LiveConnect.");

        // All real work waits for componentShown, so nothing happens until the applet becomes
        // visible.
        addComponentListener(this);        
    }

    //Start the applet
    public void start() {
    }

    //Component initialization
    private void jbInit() {
        log.trace("enter jbInit()");

        // CustomAction is checked first, so if both CustomAction and GetContent are set, only the
        // custom action runs.
        if (getParameter("CustomAction") != null) {
            log.debug("Performing custom action.");
            Runnable doCustomAction = new Runnable() {
                public void run() {
                    log.trace("enter doCustomAction.run()");
                    // AppletList keys the target as pageID_target, for example "p1" and "ed" give
                    // "p1_ed", or just "ed" when the page ID is empty. If no applet with that key
                    // is registered yet, the action is cached and sent when one registers.
                    AppletList.customAction (
                            getParameter("CustomActionPageID"),
                            getParameter("CustomActionTarget"),
                            getParameter("CustomAction"));
                    log.trace("Exit doCustomAction.run()");
                }
            };
            
            try {
                // run() is called directly on the current thread, and the surrounding catch logs
                // any exception instead of passing it on.
                doCustomAction.run();
            } catch (Exception e) {
                log.error("Error while trying to call a custom action.");
                e.printStackTrace();
            }
        } else if ( getParameter("GetContent") != null ) {
            log.debug("Retrieving content.");
            Runnable doGetContent = new Runnable() {
                public void run() {
                    log.trace("enter doGetContent.run()");
                    // The page ID comes from the CustomActionPageID parameter, the same one used
                    // for custom actions.
                    AppletList.callUpload(getParameter("CustomActionPageID"));
                    log.trace("exit doGetContent.run()");
                }
            };
            try {
                doGetContent.run();
            } catch (Exception e) {
                log.error("Error while trying to get content.");
                e.printStackTrace();
            }
        } else {
            log.error("No action to perform.");
        }
    }

    //Get Applet information
    public String getAppletInfo() {
        return "Applet Information";
    }

    //Get parameter info
    public String[][] getParameterInfo() {
        return null;
    }

    /**
     * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent)
     */
    public void componentHidden(ComponentEvent e) {
    }

    /**
     * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent)
     */
    public void componentMoved(ComponentEvent e) {
    }

    /**
     * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
     */
    public void componentResized(ComponentEvent e) {
    }

    /**
     * @see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent)
     */
    public void componentShown(ComponentEvent e) {
        log.trace("enter componentShown()");
        try {
            // This runs on every shown event, so the applet's action is repeated each time it is
            // shown again.
            jbInit();
        } catch (Exception ex) {
            log.fatal("Exception thrown while setting up POSTApplet.", ex);
            ex.printStackTrace();
        }
    }

}
