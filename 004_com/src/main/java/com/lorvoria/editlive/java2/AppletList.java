package com.lorvoria.editlive.java2;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.applets.PostHandler;
import com.lorvoria.editlive.common.WeakRefValueMap;
import com.lorvoria.editlive.util.core.MapUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

/**
 * This class manages all the instances of browser applets, so that
 * custom actions and page submits reach the correct applet for the
 * correct page.
 *
 */

public class AppletList {

    /**
     * Public lock shared by register, deregister, isRegistered and the submit scan; code outside
     * this class may synchronize on it too.
     */
    public static final Object semaphore = new Object();

    private static final Log log = LogFactory.getLog(AppletList.class);

    /**
     * Custom actions waiting for their applet to register, keyed the same
     * way as the registered applets.
     * @see #getKey(String, String)
     * @see #getKey(PostHandler)
     * @see #register(PostHandler)
     */
    private static final Map<String, Set<String>> hCustomActionCache =
            new HashMap<String, Set<String>>();

    // Registered applets, keyed by the PageID / appletName combination.
    private static final Map<String, PostHandler> appletMap =
            new WeakRefValueMap<String, PostHandler>();



    /**
     * Do not instantiate - all accessors are static
     */
    private AppletList() {}

    /**
     * Register an applet with the manager
     *
     * @param applet The applet to register
     */
    public static void register(PostHandler applet) {
        synchronized (semaphore) {
            String key = getKey(applet);
            // A null key means the applet has no name. It is not stored, and no cached actions are
            // delivered to it.
            if (isNullKey(key)) {
                // it's ok not to do this or anything for this applet, because it
                // is not important enough to register.  we'll get calls to it's methods
                // that just won't do anything.
                if (log.isDebugEnabled())
                    log.debug("Applet's key is null - not registering.");
            } else {
                if (log.isDebugEnabled())
                    log.debug("Registering applet '" + key + "': " + applet);
                // A second applet with the same page ID and name replaces the first. Cached
                // actions are sent only after the put, still under the lock.
                appletMap.put(key, applet);
                // check for pending actions
                sendCachedActions(applet);
            }
        }
    }

    /**
     * Is the given applet registered?
     *
     * @param applet The applet to check
     * @return <code>true</code> if it is registered, <code>false</code> otherwise
     */
    public static boolean isRegistered(PostHandler applet) {
        synchronized (semaphore) {
            return appletMap.containsValue(applet);
        }
    }

    /**
     * Remove the given applet from the manager
     *
     * @param applet The applet to deregister
     */
    public static void deregister(PostHandler applet) {
        synchronized (semaphore) {
            String key = getKey(applet);
            // Applets without a name were never stored, so there is nothing to remove.
            if (!isNullKey(key)) {
                appletMap.remove(key);
            }

        }
    }

    /**
     * Get an iterator over the registered applets
     *
     * @return an iterator over the applets registered with the list
     */
    public static Iterator getAppletIterator() {
        // This iterates the live map values, so callers should hold semaphore while iterating, as
        // callSubmitOnApplets does.
        return appletMap.values().iterator();
    }

    /**
     * Use this to signal this page wants to update the document on the server.
     *
     * @param pageID The ID of the page that we want to save the page for
     */
    public static void callUpload(final String pageID) {
        log.debug("Call upload. Is event dispatch thread: " + SwingUtilities.isEventDispatchThread());
        String os = System.getProperty("os.name");
        log.debug("OS is " + os);
        // On the event dispatch thread, or when os.name is exactly "Linux", submit runs directly
        // on the calling thread. Otherwise this call blocks until the EDT has run it.
        if (SwingUtilities.isEventDispatchThread() || "Linux".equals(os)) {
            // Just call the submit method from here.
            callSubmitOnApplets(pageID);
        } else {
            // Switch to the event dispatch thread.
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        callSubmitOnApplets(pageID);
                    }
                });
            } catch (InterruptedException e) {
                // Failures are only logged; callUpload returns normally either way.
                log.error("InterruptedException calling submit, submission may have failed.", e);
            } catch (InvocationTargetException e) {
                log.error("InvocationTargetException calling submit, submission may have failed.", e);
            }
        }
    }

    /**
     * Helper function of <code>callUpload</code> for running the submit in
     * the event dispatch thread.
     *
     * @param pageID The ID of the page that we want to save the page for.
     */
    private static void callSubmitOnApplets(String pageID) {
        log.debug("about to call submit on applets");
        // Iterate through the keys to find the proper editor to call submit on.
        
        PostHandler finalApplet = null;
        // storeSource is called on every applet whose page ID matches, but only the last match
        // found gets callSubmit. That call is made after the lock is released.
        synchronized (semaphore) {
            Iterator i = AppletList.getAppletIterator();
            while (i.hasNext()) {
                Object nextApplet = i.next();
                if (nextApplet instanceof PostHandler) {
                    PostHandler jApplet = (PostHandler)nextApplet;
                    String appletID = jApplet.getPageID();
                    if (appletID != null) {
                        String key = getKey(jApplet);
                        log.debug("Found applet " + key);
                        if (appletID.equals(pageID)) {
                            log.debug("Storing source of applet: " + key);
                            jApplet.storeSource();
                            // we have found the correct '_doc' variable to use
                            finalApplet = jApplet;
                        }
                    }
                }
            }
        }
        if (finalApplet != null) {
            log.debug("Calling submit on applet: " + getKey(finalApplet));
            finalApplet.callSubmit();
        }
    }

    /**
     * Use this method to indicate an action to perform on an applet
     *
     * @param pageID The document these actions are to act upon.
     * @param target The name of the applet the action is for
     * @param action The action to perform.
     */
    public static void customAction(String pageID, String target, String action) {
        if (log.isDebugEnabled()) {
            log.debug("PageID: " + pageID);
            log.debug("Target: " + target);
            log.debug("Action: " + action);
            log.debug("Found " + appletMap.size() + " copies of ELJ");
        }

        // Built the same way as registration keys, so "innerDoc" plus "frame1" finds the applet
        // registered as innerDoc_frame1.
        String key = getKey(pageID, target);
        synchronized (semaphore) {
            Object applet = appletMap.get(key);
            if (applet != null) {
                ((PostHandler)applet).performCustomAction(action);
            } else {
                if (log.isDebugEnabled()) {
                    log.debug(
                            "Failed to find applet for key="
                            +key
                            +", Caching custom action.");
                }
                // No applet is registered under this key yet, so the action is held until register
                // sees the same key.
                cacheCustomAction(key, action);
            }
        }
    }

    /**
     * Cache a custom action for when an actual instance of the applet with the given key
     * is registered.  This is needed as the instance of the applet may not yet exist.
     *
     * @param key Key to be indexed by.
     * @param sAction The action to cache.
     */
    @SuppressWarnings("unchecked")
    private static void cacheCustomAction(String key, String sAction) {
        // Actions are kept in a set per key, so the same action string sent twice before
        // registration is queued once.
        MapUtils.addToMapSet(key, sAction, hCustomActionCache);
    }

    /**
     * Check if there are any cached custom actions for the specified target
     *
     * @param sTarget If we have a target, then this should had a key of the form;
     * innerDoc_frame1
     */
    private static void sendCachedActions(PostHandler sTarget) {
        // Fix the target
        String cacheIndex = getKey(sTarget);
        // We can only handle this by the standard key style - there are no pending actions
        // associated with a null key...
        if (hCustomActionCache.containsKey(cacheIndex)) {
            // Each action is removed as it runs and the key is then dropped, so a cached action
            // runs once.
            Set actionSet = ((Set)hCustomActionCache.get(cacheIndex));
            for (Iterator j = actionSet.iterator(); j.hasNext();) {
                // Call the custom action, then remove it
                sTarget.performCustomAction((String)j.next());
                j.remove();
            }
            // This should now be an empty - remove it.
            hCustomActionCache.remove(cacheIndex);
        }
    }

    /**
     * Create a key for an applet
     *
     * @param applet The applet to create the key for
     * @return The key
     */
    static String getKey(PostHandler applet) {
        return getKey(applet.getPageID(), applet.getAppletName());
    }

    /**
     * Create a key from some pageID and an applet name
     *
     * @param pageID The pageID component of the key
     * @param appletName The AppletName component of the key
     * @return The key
     */
    static String getKey(String pageID, String appletName) {
        // For example "innerDoc" and "frame1" give "innerDoc_frame1"; a null or empty page ID
        // gives just "frame1". A null or empty applet name gives a null key whatever the page ID.
        return appletName == null || "".equals(appletName)
        ? null
                : (pageID == null || "".equals(pageID))
                ? appletName
                        : pageID+'_'+appletName;
    }

    /**
     * Check if a key is null
     *
     * @param key The key to check
     * @return <code>true</code> if the key is null, <code>false</code> otherwise
     */
    static boolean isNullKey(String key) {
        return key == null;
    }

    /**
     * Clear the list
     */
    public static void clear() {
        // Only registered applets are dropped; pending custom actions stay cached.
        synchronized (semaphore) {
            appletMap.clear();
        }
    }
}
