/*
 * Front end for a process-wide content cache kept in the directory from FileUtils.getCacheDir.
 * Callers get the shared instance, which builds a CacheIndex and starts an OrphanCacheFileCleaner
 * thread that sweeps the directory after five seconds. The addToCache overloads wrap incoming data
 * in a CachedItem subtype, register it in the index under its URL and return the item's object.
 * Lookups, expiry changes and removal delegate to the index. dispose tears down the index, tries
 * to remove the directory and interrupts the cleaner.
 */
package com.lorvoria.cache;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.util.core.FileUtils;
import com.lorvoria.editlive.util.core.URLUtils;

import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;

public class ContentCache {
    
    private static final Log LOG = LogFactory.getLog(ContentCache.class);
    
    /**
     * Shared instance, created on the first getInstance call.
     */
    static ContentCache instance;

    private final CacheIndex cacheIndex;
    
    /**
     * Resolved once when the class loads, then handed to the index and to the file-backed items
     * created here.
     */
    static File cacheLocation = FileUtils.getCacheDir();
    
    private final OrphanCacheFileCleaner orphanCacheFileCleaner;


    public ContentCache() {
        if (LOG.isDebugEnabled()) {
            LOG.debug(new StringBuffer().append("Content Cache initialising in folder ").append(cacheLocation).toString());
        }
        cacheIndex = new CacheIndex(cacheLocation);
        // The cleaner sleeps 5000 ms before its one sweep of orphaned files and index cleanup.
        orphanCacheFileCleaner = new OrphanCacheFileCleaner(cacheIndex, 5000);
        orphanCacheFileCleaner.start();
    }

    /**
     * Synchronized so concurrent first calls build only one instance. Later calls recreate the
     * cache directory if it has gone, as happens when dispose has deleted it.
     */
    public synchronized static ContentCache getInstance() {
        if (instance == null) {
            instance = new ContentCache();
        } else {
            if (cacheLocation != null && !cacheLocation.exists()) {
                cacheLocation.mkdirs();
            }
        }
        return instance;
    }


    public File addToCache(URL url, InputStream data, Date expiryDate) throws IOException {
        // The item keeps its cache file as its converted data, which is why the result is cast to
        // File.
        CachedItem item = new LocalFileCachedItem(data, null, cacheLocation);
        item.setExpiryDate(expiryDate);
        return (File)addToCache(url, item);
    }
    
    public Object addToCache(URL url, InputStream data, ContentConverter converter, Date expiryDate) throws IOException {
        // Local-file URLs are detected by protocol so they are read back from their source rather
        // than copied into the cache directory.
        boolean isLocalFile = URLUtils.isLocalFileProtocol(url.getProtocol());
        return addToCache(url, data, converter, expiryDate, isLocalFile);
        
    }
    
    public Object addToCache(URL url, InputStream data, ContentConverter converter, Date expiryDate, boolean isLocalFile) throws IOException {
        CachedItem cachedItem; 
        // Local items get no expiry date: LocalResourceCachedItem never reports itself expired and
        // instead drops its in-memory copy when the file changes.
        if (isLocalFile) {
            cachedItem = new LocalResourceCachedItem(url, data, converter);
        } else {
            cachedItem = new CachedItem(data, converter, cacheLocation);
            cachedItem.setExpiryDate(expiryDate);
        }
        
        return addToCache(url, cachedItem);
    }
    
    private Object addToCache(URL url, CachedItem cachedItem) throws IOException {
        cacheIndex.add(url, cachedItem);
        return cachedItem.getObject();
    }


    /**
     * Null image data is ignored. An IOException while building the item is rethrown unchecked,
     * since the method declares none.
     */
    public void addTemporaryImage(RenderedImage imageData, URL imageURL) {
        if (imageData != null) {
            try {
                CachedItem cachedItem = new ModifiedImageCachedItem(imageData, imageURL);
                cacheIndex.add(imageURL, cachedItem);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public CachedItem getFromCache(URL url) {
        return getCachedItemFor(url);
    }
    
    CachedItem getCachedItemFor(URL url) {
        return cacheIndex.get(url);
    }
    
    void clearMemoryCache() {
        cacheIndex.clearMemoryCache();
    }

    public synchronized void dispose() {
        cacheIndex.dispose();
        try {
            Thread.sleep(50); // allow time for file objects to be discarded...
        } catch (InterruptedException e) {
            LOG.trace("Interrupted while waiting for cache to be disposed", e);
        }
        if (cacheLocation != null) {
            // File.delete removes only an empty directory, so any files still present keep it in
            // place.
            cacheLocation.delete();
        }
        // The interrupt cancels the cleaner only while it is still in its initial sleep; a sweep
        // that has already begun runs to its end.
        orphanCacheFileCleaner.interrupt();
    }



    File getLocalCacheFileFor(URL url) {
        return getCachedItemFor(url).getCacheFile();
    }

    public synchronized void expireCachedItem(URL imageURL) {
        CachedItem imageItem = getCachedItemFor(imageURL);
        if (imageItem != null) {
            // Backdates the expiry to CachedItem.EPOCH instead of removing the entry from the
            // index.
            imageItem.setExpiryDate(CachedItem.EPOCH);
        }
    }

    public void expireNoCacheItems() {
        cacheIndex.expireItemsWithNullDate();
    }

    public void updateExpiryDate(CachedItem existingItem, Date newExpiry) {
        existingItem.setExpiryDate(newExpiry);
    }
    
    
    public void remove(URL url) {
        cacheIndex.remove(url);
    }
}
