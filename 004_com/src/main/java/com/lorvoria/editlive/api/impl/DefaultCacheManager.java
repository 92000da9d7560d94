/*
 * Exposes the shared ContentCache singleton and the FileUtils cache directory through the
 * CacheManager interface. Lookups treat a missing entry and an entry whose stored object is null
 * the same way, as not cached. An IOException while reading an entry is rethrown as a
 * RuntimeException.
 */
package com.lorvoria.editlive.api.impl;

import com.lorvoria.cache.CacheManager;
import com.lorvoria.cache.CachedItem;
import com.lorvoria.cache.ContentCache;
import com.lorvoria.editlive.util.core.FileUtils;

import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;

public final class DefaultCacheManager implements CacheManager {
  
    /**
     * Obtained once when the class loads, so every instance works on the same cache.
     */
    private static final ContentCache CACHE = ContentCache.getInstance();

    public File getCacheDir() {
        return FileUtils.getCacheDir();
    }
    
    public void addTemporaryImage(RenderedImage imageData, URL url) {
        CACHE.addTemporaryImage(imageData, url);
    }
    
    public boolean isCached(URL url) {
        CachedItem cachedItem = CACHE.getFromCache(url);
        try {
            return cachedItem != null && cachedItem.getObject() != null;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public Object getDataFromCache(URL url) {
        CachedItem cachedItem = CACHE.getFromCache(url);
        if(cachedItem != null) {
            try {
                return cachedItem.getObject();
            } catch (IOException e) {
                throw new RuntimeException("Error retrieving object from cache", e);
            }
        }
        // A URL with no entry yields null rather than an exception.
        return null;
    }
}
