/*
 * Holds cached items in an access-ordered LinkedHashMap capped at maximumSize entries, trimming
 * the least recently used entries before each new key is stored. put checks for an existing key,
 * trims from the eldest end of the iteration order, then inserts. A replaced item is disposed only
 * when its file differs from the new item's file. Any disposal of a removed or replaced item
 * happens only when deleteFiles is set, and forcePut skips both trimming and disposal.
 */
package com.lorvoria.cache;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

class CachedItemMap extends LinkedHashMap {
      
    private static final long serialVersionUID = -2207158107539636707L;

    private static final Log LOG = LogFactory.getLog(CachedItemMap.class);
    
    /**
     * Passed as LinkedHashMap's accessOrder flag, so iteration runs from least to most recently
     * accessed entry and the first entries are the eviction candidates.
     */
    private static final boolean ACCESS_ORDER = true;

    /**
     * Caps how many entries one put can evict, so a map far over maximumSize shrinks over several
     * puts rather than all at once.
     */
    private static final int MAXIMUM_NUMBER_OF_FILES_TO_TRY_TO_DELETE = 5;
    public static final int MAXIMUM_CACHE_SIZE = 100;
    final int maximumSize;
    final boolean deleteFiles;
    final float loadFactor;
    final int initialCapacity;
    
    CachedItemMap(int initialCapacity, float loadFactor, boolean deleteFiles) {
        this(MAXIMUM_CACHE_SIZE, initialCapacity, loadFactor, deleteFiles);
    }
    
    CachedItemMap(int maximumSize, int initialCapacity, float loadFactor, boolean deleteFiles) {
        super(initialCapacity, loadFactor, ACCESS_ORDER);
        this.maximumSize = maximumSize;
        this.initialCapacity = initialCapacity;
        this.loadFactor = loadFactor;
        this.deleteFiles = deleteFiles;
    }

    public CachedItem put(URLKey key, CachedItem value) {
        // Evicts before inserting a new key, so the new entry is never itself a candidate for
        // removal. A replaced key does not grow the map, and evicting it could delete the file its
        // new item still uses.
        if (!containsKey(key)) tryToRemoveSomeItemsIfOversize();
        
        CachedItem oldValue = (CachedItem)super.put(key, value);
        if (oldValue != null) {
            // check whether file is the same before disposing of it..
            File newCacheFile = value.getCacheFile();
            if (newCacheFile != null && newCacheFile.equals(oldValue.getCacheFile())) {
                LOG.debug("Replacement cache item points to same file - keeping old file.");
            } else {
                LOG.debug("Replacement cache item points to different file - disposing old file.");
                disposeOldValue(oldValue);
            }
        }
        return oldValue;
    }
    
    /**
     * Stores without trimming, and any replaced item is dropped without dispose being called.
     */
    void forcePut(URLKey key, CachedItem value) {
        super.put(key, value);
    }

    /**
     * Returns the result of dispose, or false when nothing is disposed because the value is null
     * or deleteFiles is off.
     */
    private boolean disposeOldValue(Object oldValue) {
        if (oldValue != null && deleteFiles) {
            CachedItem cachedItem = (CachedItem) oldValue;
            return cachedItem.dispose();
        }
        return false;
    }

    /**
     * Removes entries from the front of the iteration order while size is at least maximumSize, at
     * most five per call. Example with maximumSize 100 and size 103: the loop removes four
     * entries, taking the size to 99, and the fifth pass finds 99 > 99 false, so the insert that
     * follows brings it back to 100.
     */
    void tryToRemoveSomeItemsIfOversize() {
        Iterator<Map.Entry<URLKey, CachedItem>> iterator = entrySet().iterator();
        for (int i = 0; i < MAXIMUM_NUMBER_OF_FILES_TO_TRY_TO_DELETE; i++) {
            if (size() > (maximumSize - 1) && iterator.hasNext()) {
                Map.Entry<URLKey, CachedItem> first = iterator.next();
                tryDispose(first);
                // Removing through the iterator keeps it valid; removing through the map itself
                // would make the next call to next throw ConcurrentModificationException.
                iterator.remove();
            }
        }
    }

    private void tryDispose(Map.Entry<URLKey, CachedItem> entry) {
        if (LOG.isDebugEnabled()) {
            LOG.debug(new StringBuffer().append("Cache is full, deleting entry ").append(entry.getKey()).toString());
        }
        disposeOldValue(entry.getValue());
    }

    /**
     * Raw-typed override routes generic Map.put calls through the typed put, so trimming and
     * disposal still apply; a key or value of another type fails with ClassCastException.
     */
    public Object put(Object key, Object value) {
        return put((URLKey) key, (CachedItem) value);
    }
}
