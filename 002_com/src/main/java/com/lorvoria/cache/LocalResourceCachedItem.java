package com.lorvoria.cache;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.EditorConstants;
import com.lorvoria.editlive.util.core.TempFiles;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Extension of {@link CachedItem} that knows the url it was constructed from and reads its content from that URL. If
 * that URL refers to a local file, the in-memory copy is dropped when the file changes.
 */
public class LocalResourceCachedItem<T> extends CachedItem<T> {
   private static final long serialVersionUID = -3581724800749098213L;
   private static final Log log = LogFactory.getLog(LocalResourceCachedItem.class);

   protected URL resourceURL;

   /**
    * Cached time when the item is added to the cache.
    */
   private long itemCacheTime;
   private final boolean isFileURL;

   /**
    * The local file the resource URL refers to.
    */
   private final File file;

   private long fileModifiedDateWhenCached;

   /**
    * There is no cache directory, so content is converted in memory. The hard reference is dropped
    * so the object is only softly held and is reread from the URL when it is collected.
    */
   public LocalResourceCachedItem(URL resourceURL, InputStream in, ContentConverter<T> converter) throws IOException {
      super(in, converter, null);
      clearHardReference();
      this.resourceURL = resourceURL;
      isFileURL = resourceURL != null && "file".equals(resourceURL.getProtocol());
      if (isFileURL) {
         itemCacheTime = System.currentTimeMillis();
         file = TempFiles.toLocalFile(this.resourceURL.toExternalForm(), EditorConstants.DEFAULT_LOCAL_DIR);
         fileModifiedDateWhenCached = file.lastModified();
      }
      else {
         file = null;
      }
   }
   
   /**
    * Reads from the resource URL instead of a cache file. After one failure resourceURL is nulled,
    * so later reads return null without retrying.
    */
   protected InputStream getCacheFileInputStream() throws IOException {
      try {
         if (resourceURL == null) {
            return null;
         }
         return resourceURL.openStream();
      }
      catch (Exception e) {
         // If the resource has been moved or deleted then return null
         log.debug("Unable to load " + resourceURL);
         resourceURL = null;
         return null;
      }
   }

   /**
    * Check at timer intervals that we still have the same resource, and get rid of our memory cache if it has changed.
    *
    * @return always false
    */
   public boolean isExpired() {
      // Serves as a periodic check that drops the memory copy when the local file changes. The
      // item never expires by date.
      clearMemoryIfExpired();
      // Don't use expiryDate.
      return false;
   }

   private void clearMemoryIfExpired() {
      if (isFileURL) {
         final long current = System.currentTimeMillis();
         // Only compare every few seconds
         if (current - itemCacheTime > 5000) {
            clearMemoryIfFileChanged();
            // Move start time forward by particular interval
            itemCacheTime = System.currentTimeMillis() + 5000;
         }
      }
   }

   private void clearMemoryIfFileChanged() {
      // The cached modification time is never updated. Once the file changes, every later check
      // clears memory again.
      if (file.lastModified() != fileModifiedDateWhenCached) {
         // If the original file changes, clear the memory
         clearMemoryCache();
      }
   }

   /**
    * @return a fake last modified number just for our benefit, based on the time that we cached the item.
    */
   public long getLastModified() {
      return itemCacheTime;
   }


}
