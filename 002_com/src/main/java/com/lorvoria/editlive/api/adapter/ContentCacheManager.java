/*
 * Adapts the CacheManager interface onto the shared ContentCache singleton, which the constructor
 * fetches once and every cache call then uses. Directory lookups unwrap an optional-style result
 * and give null when no directory is available. Temporary images enter through addTemporaryImage,
 * which requires the data also to be an AWT Image. They then pass through addTemporaryImage2,
 * which converts any Image that is not already rendered to an ARGB BufferedImage before storing it
 * under the requested URL. Lookups return null or false for a missing entry, and failures while
 * reading a cached item are rethrown as RuntimeException.
 */
package com.lorvoria.editlive.api.adapter;

import com.lorvoria.cache.CacheDir;
import com.lorvoria.cache.CacheManager;
import com.lorvoria.cache.CachedItem;
import com.lorvoria.cache.ContentCache;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import javax.swing.ImageIcon;
import java.io.File;
import java.net.URL;

/**
 * Implementation of the CacheManager interface. Delegates to the ContentCache.
 */
public final class ContentCacheManager implements CacheManager {
    private final ContentCache contentCache;
    
    public ContentCacheManager() {
        contentCache = ContentCache.getInstance();
    }
    
    public final File getCacheDir() {
        return CacheDir.cacheDir().getOrElse(null);
    }

    public final File getLorvoriaDir() {
        return CacheDir.getLorvoriaDir().getOrElse(null);
    }

    public final void addTemporaryImage(RenderedImage data, URL requestedURL) {
        // A RenderedImage that is not also an Image is rejected with an unchecked exception rather
        // than converted.
        if (data instanceof Image) {
            addTemporaryImage2((Image) data, requestedURL);
            return;
        }
        throw new RuntimeException("Image data is not an image");
    }

    public final void addTemporaryImage2(Image data, URL requestedURL) {
        contentCache.addTemporaryImage(toRenderedImage(data), requestedURL);
    }

    private static RenderedImage toRenderedImage(Image data) {
        // An Image that already is a RenderedImage, such as a BufferedImage, is passed through
        // without copying.
        if (data instanceof RenderedImage) {
            return (RenderedImage) data;
        }
        // Wrapping in ImageIcon waits for the image to finish loading, so the width and height
        // read next are known rather than -1.
        Image loaded = new ImageIcon(data).getImage();
        // TYPE_INT_ARGB keeps any transparency of the source, and drawing at 0,0 onto a same-sized
        // buffer copies it pixel for pixel.
        BufferedImage buffered = new BufferedImage(loaded.getWidth(null), loaded.getHeight(null),
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = buffered.createGraphics();
        g.drawImage(loaded, 0, 0, null);
        g.dispose();
        return buffered;
    }

    public final boolean isCached(URL url) {
        CachedItem cachedItem = contentCache.getFromCache(url);
        try {
            // An entry that exists but holds a null object counts as not cached.
            return !(cachedItem == null || cachedItem.getObject() == null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public final Object getDataFromCache(URL url) {
        CachedItem item = contentCache.getFromCache(url);
        if (item != null) {
            try {
                return item.getObject();
            } catch (Exception e) {
                throw new RuntimeException("Error retrieving object from cache", e);
            }
        } else {
            return null;
        }
    }
}
