/*
 * Resolves an image address against the current document's base URL and returns the cached Image
 * for it, or null when the lookup throws; calls are serialized on the instance.
 */
package com.lorvoria.editlive.imageEditor.cache;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.cache.CacheManager;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.util.core.URLUtils;

import java.awt.Image;
import java.net.URL;

public final class ImageCacheLookup {

  private final static Log log = LogFactory.getLog(ImageCacheLookup.class);

  private final DocumentManager documentManager;
  private final CacheManager cacheManager;

  public ImageCacheLookup (final DocumentManager helper, final CacheManager manager) {
    documentManager = helper;
    cacheManager = manager;
  }

  public synchronized Image getCachedImage (String currentImgURL) {

    // handle relative URLs
    final String documentBaseURL = documentManager.getBaseURL();
    // Runs outside the try, so a failure while combining URLs reaches the caller rather than
    // yielding null.
    currentImgURL = URLUtils.combineURL(documentBaseURL, currentImgURL).toString();

    Image existingData = null;
    // A malformed URL, a cache error or a cached value that is not an Image all leave null.
    try {
      existingData = (Image)cacheManager.getDataFromCache (new URL (currentImgURL));
    } catch (Exception e) {
      if (log.isTraceEnabled()) {
        log.trace("Invalid Image attempting to get data from cache: "+currentImgURL, e);
      }
    }

    return existingData;
  }

}
