/*
 * At init, reads the applet parameters to choose one of two AppletList calls and queues it on the
 * Swing event dispatch thread. If CustomAction is present, that action goes to the applet named by
 * CustomActionTarget on page PageID. Otherwise, if GetContent is present, page PageID is
 * submitted. With neither parameter it only logs an error. The applet then sizes itself to one
 * pixel square.
 */
package com.lorvoria.editlive.java2;

import java.awt.Dimension;

import javax.swing.JApplet;
import javax.swing.SwingUtilities;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

/**
 * Applet that, depending on its parameters, either dispatches a custom action
 * to an applet registered in the {@link AppletList} or submits the content of
 * the applets registered on a page.
 */
public class POSTApplet extends JApplet
{

    boolean initialized = false;

    Log log = LogFactory.getLog("com.lorvoria.editlive.java2.POSTApplet");

    /**
     * Construct the POST applet.
     */
    public POSTApplet()
    {
        log.trace("enter POSTApplet()");
    }

    /**
     * Initialise the POST applet
     */
    public void init()
    {
        log.trace("enter init()");
        try
        {
            initUi();
        }
        catch (Exception e)
        {
            log.fatal("Exception thrown while setting up POSTApplet.", e);
            e.printStackTrace();
        }
        // This runs even when initUi throws, because that exception is caught above.
        this.setSize(new Dimension(1, 1));
    }

    /**
     * Start the POST applet.
     */
    public void start()
    {
    }

    // Component initialization
    private void initUi() throws Exception
    {
        log.trace("enter jbInit()");
        // CustomAction is checked first, so when both it and GetContent are given only the custom
        // action runs.
        if (getParameter("CustomAction") != null)
        {
            log.debug("Performing custom action.");
            Runnable doCustomAction = new Runnable()
            {
                public void run()
                {
                    log.trace("enter doCustomAction.run()");
                    // The parameters are read inside run, on the event dispatch thread, not when
                    // init queues the task.
                    AppletList.dispatchAction(getParameter("PageID"), getParameter("CustomActionTarget"), getParameter("CustomAction"));
                    log.trace("Exit doCustomAction.run()");
                }
            };

            // invokeLater only queues the task. An exception thrown by the task itself surfaces on
            // the event dispatch thread, not in this catch.
            try
            {
                SwingUtilities.invokeLater(doCustomAction);
            }
            catch (Exception ex)
            {
                log.error("Error while trying to call a custom action.");
                ex.printStackTrace();
            }
        }
        else if (getParameter("GetContent") != null)
        {
            log.debug("Retrieving content.");
            Runnable doGetContent = new Runnable()
            {
                public void run()
                {
                    log.trace("enter doGetContent.run()");
                    AppletList.submitPage(getParameter("PageID"));
                    log.trace("exit doGetContent.run()");
                }
            };

            try
            {
                SwingUtilities.invokeLater(doGetContent);
            }
            catch (Exception ex)
            {
                log.error("Error while trying to get content.");
                ex.printStackTrace();
            }
        }
        else
        {
            log.error("No action to perform.");
        }
    }

    // Get Applet information
    public String getAppletInfo()
    {
        return "Applet Information";
    }

    // Get parameter info
    public String[][] getParameterInfo()
    {
        // Returning null means the applet describes no parameters.
        return null;
    }
}
