package com.lorvoria.cache;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.util.core.UrlUtils;
import com.lorvoria.editlive.util.file.FileOps;
import com.lorvoria.either.Option2;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;

/**
 * Entry point for the shared cache. Without a cache location, items are kept only in memory.
 */
public class ContentCache {

   private static final Log log = LogFactory.getLog(ContentCache.class);

   /**
    * volatile is needed for the double-checked locking in getInstance to publish a fully built
    * cache.
    */
   static volatile ContentCache instance;

   private final CacheIndex cacheIndex;
   private final Option2<File> cacheLocation;
   private final OrphanCacheFileCleaner orphanCacheFileCleaner;

   /**
    * @param cacheLocation The folder to cache to, or none to keep items in memory.
    */
   private ContentCache(Option2<File> cacheLocation, CacheIndex cacheIndex, OrphanCacheFileCleaner cacheFileCleaner) {
      this.cacheLocation = cacheLocation;
      this.cacheIndex = cacheIndex;
      this.orphanCacheFileCleaner = cacheFileCleaner;
   }

   /**
    * Each call starts a new cleaner thread that runs until dispose interrupts it.
    */
   public static ContentCache createCache(Option2<File> cacheLocation) {
      // Make sure the cache folder exists.
      cacheLocation.mapOr(FileOps.makeDirs, true);
      CacheIndex cacheIndex = new CacheIndex(cacheLocation);

      log.debug("Content Cache initialising in folder " + cacheLocation.orValue((File) null));

      OrphanCacheFileCleaner cacheFileCleaner = new OrphanCacheFileCleaner(cacheIndex, 5000);
      cacheFileCleaner.start();

      return new ContentCache(cacheLocation, cacheIndex, cacheFileCleaner);
   }

   public static ContentCache getInstance() {
      if (instance == null) {
         synchronized (ContentCache.class) {
            if (instance == null) {
               // Checked again under the lock so that only one cache and one cleaner thread are
               // created.
               instance = createCache(CacheDir.cacheDir());
            }
         }
      }
      return instance;
   }

   public <T> T addToCache(final URL url, final InputStream in, final ContentConverter<T> converter, Date expires) throws Exception {
      // URLs with the file protocol take the forceRefresh path and are reread from their URL.
      return addToCache(url, in, converter, expires, UrlUtils.isFileProtocol(url.getProtocol()));
   }

   /**
    * Add an object to the cache and return it, possibly blocking until the operation is complete.
    *
    * @param url             The URL of the file to cache, this is used to make a unique id which represents it in the cache
    * @param in              An InputStream which will be closed after it has been cached
    * @param converter       the {@link com.lorvoria.cache.ContentConverter} used to turn the file in +bytes+ on disk to something
    * @param expires         when the data should be thrown away and re-fetched
    * @param forceRefresh    true to cache the item as a {@link com.lorvoria.cache.LocalResourceCachedItem} read from its URL
    * @param <T>             the type produced by the provided converter
    * @return something of type T
    * @throws Exception      if anything goes wrong (big time)
    */
   public <T> T addToCache(final URL url, final InputStream in, final ContentConverter<T> converter, Date expires, boolean forceRefresh) throws Exception {
      CachedItem<T> cachedItem;

      if (forceRefresh) {
         // No expiry date is set on this path, so expires is ignored.
         cachedItem = new LocalResourceCachedItem<T>(url, in, converter);
      }
      else {
         // A null directory here means the content is converted in memory only.
         cachedItem = new CachedItem<T>(in, converter, cacheLocation.orValue((File) null));
         cachedItem.setExpiryDate(expires);
      }

      return addToCache(url, cachedItem);
   }

   /**
    * Conversion already happened in the constructor. If caching failed, the item is still indexed
    * and this returns null.
    */
   private <T> T addToCache(URL url, CachedItem<T> cachedItem) throws Exception {
      // Add the item to our list of cache items.
      cacheIndex.add(url, cachedItem);
      return cachedItem.getObject();
   }

   /**
    * A null image is ignored. The item's IOException is rethrown unchecked.
    */
   public void addTemporaryImage(Image img, URL url) {
      if (img == null) {
         return;
      }

      try {
         final ModifiedImageCachedItem item = new ModifiedImageCachedItem(img, url);
         cacheIndex.add(url, item);
      }
      catch (IOException e) {
         throw new RuntimeException(e);
      }
   }

   public CachedItem<?> getFromCache(URL url) {
      return getCachedItemFor(url);
   }

   CachedItem<?> getCachedItemFor(URL url) {
      return cacheIndex.get(url);
   }

   void clearMemoryCache() {
      cacheIndex.clearMemoryCache();
   }

   /**
    * The order matters: the index disposes its items first, then the folder is deleted, then the
    * cleaner thread is stopped.
    */
   public synchronized void dispose() {
      cacheIndex.dispose();
      try {
         // Short delay before the cache folder is deleted.
         Thread.sleep(50);
      }
      catch (InterruptedException e) {
         log.trace("Interrupted while waiting for cache to be disposed", e);
      }
      cacheLocation.mapOr(FileOps.deleteFile, true);
      orphanCacheFileCleaner.interrupt();
   }

   /**
    * The url must already be cached, otherwise the null item fails here.
    */
   File getLocalCacheFileFor(URL part) {
      return getCachedItemFor(part).getCacheFile();
   }

   /**
    * Expire a {@link com.lorvoria.cache.CachedItem}.
    * <p/>
    * If the {@link com.lorvoria.cache.ContentCache} does not contain a {@link com.lorvoria.cache.CachedItem} for the url the
    * method silently does nothing.
    *
    * @param url the {@link java.net.URL} to search the {@link com.lorvoria.cache.ContentCache} for.
    */
   public synchronized void expireCachedItem(final URL url) {
      final CachedItem<?> item = getCachedItemFor(url);
      if (item != null) {
         // LocalResourceCachedItem ignores the expiry date, so this has no effect on such items.
         item.setExpiryDate(CachedItem.EPOCH);
      }
   }

   public void expireNoCacheItems() {
      cacheIndex.expireItemsWithNullDate();
   }

   /**
    * Updates the expiry date of the given CachedItem to be the same as another Date.
    *
    * @param ci   The CachedItem to be updated
    * @param date The Date to sync with
    */
   public static void updateExpiryDate(final CachedItem<?> ci, final Date date) {
      ci.setExpiryDate(date);
   }

   public void remove(URL url) {
      cacheIndex.remove(url);
   }

}
