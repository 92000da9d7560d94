package com.lorvoria.editlive.java2;

import com.lorvoria.editlive.applet.AppletCallbacks;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

/**
 * Keeps track of the applets registered on each page, so that a
 * {@link POSTApplet POST Applet} can submit pages and dispatch actions to them.
 */
public class AppletList
{
    public static Object lock = new Object();
    /**
     * Maps page IDs to the set of applets registered on that page.
     */
    private static Hashtable pagesToApplets = new Hashtable();
    private static Log log = LogFactory.getLog("com.lorvoria.editlive.java2.AppletList");

    /**
     * Instances of this class cannot be created.
     */
    private AppletList()
    {
    }

    /**
     * This registers an applet on a page.
     *
     * @param applet The applet object to be stored
     * @param sPageID The id of the page the applet belongs to
     */
    public static void register(AppletCallbacks applet, String sPageID)
    {
        log.trace("enter register(Applet applet, String sPageID)");

        if (log.isDebugEnabled())
        {
            log.debug("Registering applet \"" + applet + "\" on page \"" + sPageID + "\"");
        }
        // Check for existing page
        if (AppletList.pagesToApplets.containsKey(sPageID))
        {
            ((Set) pagesToApplets.get(sPageID)).add(applet);
        }
        else
        {
            // Created on the first registration for a page; as a HashSet it keeps a single entry
            // when the same applet is registered twice.
            Set pageApplets = new HashSet();
            pageApplets.add(applet);
            pagesToApplets.put(sPageID, pageApplets);
        }
    }

    /**
     * Unregisters an applet.
     *
     * @param applet The applet to be removed from the list.
     * @param sPageID The ID of the page that should be unregistered
     */
    public static void unregister(AppletCallbacks applet, String sPageID)
    {
        log.trace("enter remove(Applet applet, String sPageID)");

        if (log.isDebugEnabled())
        {
            log.debug("Removing applet \"" + applet + "\" on page \"" + sPageID + "\"");
        }

        // Unknown pages and applets are ignored.
        if (AppletList.pagesToApplets.containsKey(sPageID))
        {
            Set applets = (Set) AppletList.pagesToApplets.get(sPageID);
            applets.remove(applet);
            // A page whose last applet is removed is dropped, so later submits and actions for it
            // are logged as unrecognised.
            if (applets.size() == 0)
            {
                AppletList.pagesToApplets.remove(sPageID);
            }
        }
    }

    /**
     * Submit all the form data on the page denoted by the specified id to the server.
     *
     * @param sPageID The page ID to be submitted
     */
    public static void submitPage(String sPageID)
    {
        log.trace("Call upload: " + sPageID);
        if (pagesToApplets.containsKey(sPageID))
        {
            Iterator it = ((Set) pagesToApplets.get(sPageID)).iterator();

            while (it.hasNext())
            {
                AppletCallbacks applet = (AppletCallbacks) it.next();
                applet.storeSource();
                // Every applet stores its source, but only the last one iterated submits the form,
                // after all sources are stored. HashSet order is unspecified, so which applet
                // submits is not fixed.
                if (!it.hasNext())
                {
                    applet.submitForm();
                }
            }
        }
        else
        {
            log.error("Could not find page to submit.");
        }
    }

    /**
     * Calls execute action on a the applet whose name matches that of the specified target
     *
     * @param sPageID The page ID the sent action should be performed on
     * @param sTarget the name of the applet the action should be performed on
     * @param sAction the action to be performed
     */
    public static void dispatchAction(String sPageID, String sTarget, String sAction)
    {
        if (log.isDebugEnabled())
        {
            log.debug("Page ID: " + sPageID);
            log.debug("Target: " + sTarget);
            log.debug("Action: " + sAction);
        }

        if (pagesToApplets.containsKey(sPageID))
        {
            Set applets = (Set) pagesToApplets.get(sPageID);

            boolean found = false;
            for (Iterator it = applets.iterator(); it.hasNext();)
            {
                AppletCallbacks applet = (AppletCallbacks) it.next();

                // Only the first applet whose name matches receives the action; a null applet name
                // throws here.
                if (applet.getAppletName().equals(sTarget))
                {
                    applet.performAction(sAction);
                    found = true;
                    break;
                }
            }

            if (!found)
            {
                log.error("Failed to find applet.");
            }
        }
        else
        {
            log.error("Page ID is not recognised.");
        }
    }
}
