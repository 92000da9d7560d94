/*
 * Loads images over HTTP through HttpLoader and keeps them in a cache keyed by URL string, shared
 * by all instances. compute skips the download when the URL is already cached. getImage2 then
 * returns the cached image or builds one from the downloaded bytes and caches it.
 */
package com.lorvoria.editlive.java2.http;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;
import java.util.Hashtable;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import com.lorvoria.editlive.common.b.ThreadPool;

public class ImageLoader extends HttpLoader {
    /**
     * Static and keyed by url.toString(); nothing in this class removes entries, so an image stays
     * cached once it is stored.
     */
    private static Hashtable cache = new Hashtable();
    private Image image = null;
    private static Log log = LogFactory.getLog("com.lorvoria.editlive.java2.http.Imageloader");

    public ImageLoader(ThreadPool parent, URL url, Runnable onFinish) {
        super(parent, url, onFinish);
    }

    /**
     * A cache hit sets image and returns null without calling the superclass, so no request is
     * made for that URL.
     */
    public Object compute() {
        log.trace("enter construct()");
        if (cache.get(url.toString()) != null) {
            log.debug("Found cached image.");
            image = (Image) cache.get(url.toString());
            return null;
        } else {
            log.debug("No cached image found.  Downloading.");
            return super.compute();
        }
    }

    /**
     * On a cache hit this returns the image found by compute; otherwise it builds an image from
     * getBytes2 and caches it, and returns null when there are no bytes.
     */
    public Image getImage2() {
        log.trace("enter getImage()");
        if (image != null) {
            return image;
        } else {
            byte[] data = getBytes2();
            if (data != null) {
                // Toolkit.createImage may load the image data asynchronously, so the returned
                // Image may not be fully loaded yet.
                Image loaded = Toolkit.getDefaultToolkit().createImage(data);
                cache.put(url.toString(), loaded);
                log.debug("Found an image.");
                return loaded;
            } else {
                log.debug("No image available, returning null.");
                return null;
            }
        }
    }

    /**
     * Uses the URL argument rather than this loader's own URL, so it can query any entry in the
     * shared cache.
     */
    public boolean isCached(URL url) {
        return cache.containsKey(url.toString());
    }

    public Image getCachedImage(URL url) {
        return (Image) cache.get(url.toString());
    }

}
