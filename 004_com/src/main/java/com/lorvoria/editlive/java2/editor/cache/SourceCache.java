/*
 * Keeps HTML source strings in one static map keyed by document ID, with each entry stamped at the
 * time it was added. Each lookup also purges every entry older than five minutes. No other code
 * here removes old entries, so they stay until the next getSource or reset. Every access method is
 * static and synchronized, so all of them share the class lock.
 */
package com.lorvoria.editlive.java2.editor.cache;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** This class implements a simple caching mechanism that is use to cache source documents before writing
 * them to the cache.
 *
 */
public class SourceCache {

    /** A hash key is the document ID, the stored object is an entry holding the source code and when it was added.
     */
    final static Map cachedSource = new HashMap();

    private static final Log log = LogFactory.getLog(SourceCache.class);

    /**
     * Maximum age in milliseconds; 300000 ms is five minutes.
     */
    private static final long CACHE_EXPIRY = 300000;

    private SourceCache() {
        throw new UnsupportedOperationException("Cannot initialise this class, must be accessed statically");
    }

    public static synchronized void addSource(String id, String htmlSource) {
        log.debug("Adding cache for ID " + id);
        // Adding an ID that is already present replaces its entry and restarts its age.
        cachedSource.put(id, new SourceEntry(htmlSource));
    }

    public static synchronized String getSource(String id) {
        // The entry is fetched before the purge. An entry added 301000 ms ago is removed by the
        // loop, but it is still returned on this one call.
        final SourceEntry returnCache = (SourceEntry) cachedSource.get(id);


        String currID;
        SourceEntry currEntry;
        for (Iterator iterator = cachedSource.keySet().iterator(); iterator.hasNext();) {
            currID = (String) iterator.next();
            currEntry = (SourceEntry) cachedSource.get(currID);
            // Age is the current time minus the time it was added. An entry exactly 300000 ms old
            // is kept, because only a strictly greater age is removed.
            if (currEntry != null && (((new Date()).getTime() - currEntry.sourceDate.getTime()) > CACHE_EXPIRY)) {
                log.debug("Removing expired source for ID " + currID);
                // Removing through the iterator keeps the key set iteration valid while the map
                // shrinks.
                iterator.remove();
            }
        }

        if (returnCache != null) {
            log.debug("Getting cache for ID " + id);
            return returnCache.cachedSource;
        } else {
            log.debug("Could not find cache for ID " + id);
            return null;
        }
    }

    protected static class SourceEntry {

        public final String cachedSource;

        public Date sourceDate;

        public SourceEntry(String htmlSource) {
            this.cachedSource = htmlSource;
            this.sourceDate = new Date();
        }
    }

    public static synchronized long getCacheSize() {
        // Expired entries are counted until the next getSource removes them.
        return cachedSource.size();
    }

    public static synchronized void reset() {
        cachedSource.clear();
    }

}
