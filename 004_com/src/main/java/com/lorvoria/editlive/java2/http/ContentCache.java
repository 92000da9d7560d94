package com.lorvoria.editlive.java2.http;

import java.awt.Image;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class contains a collection of CachedItem objects
 */
public class ContentCache {
  public Map _cache;

  /**
   * Constructor for instantiating a ContentCache object
   *
   */
  public ContentCache() {
    _cache = Collections.synchronizedMap(new HashMap());
  }

  /**
   * Add an item to the cache
   *
   * @param item the item to add
   */
  public void addItem(CachedItem item) {
    _cache.put(item.getUrl(), item);
  }

  /**
   * Get a cached item associated with the provided URL
   *
   * @param url the url to use to lookup the cached item
   * @return CachedItem the cached item associated with the URL
   */
  public CachedItem getItem(URL url) {
    return ((CachedItem) _cache.get(url));
  }

  /**
   * Clear the cache of any images
   *
   */
  public void clearCachedImages() {
    synchronized (_cache) {
      Iterator i = _cache.keySet().iterator();

      // loop round removing images

      while (i.hasNext()) {
        URL key = (URL) i.next();
        CachedItem item = getItem(key);

        if (item.getData() instanceof Image) {
          i.remove();
        }
      }
    }
  }

  /**
   * Check to see if the current URL exists in the cache
   *
   * @param url the url to look for
   * @return true if the url is in the cache, else false
   */
  public boolean isCached(URL url) {
    return _cache.containsKey(url);
  }
}
