package com.lorvoria.cache;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cache index kept in least-recently-used order. Entries are evicted on put, and their files are
 * deleted only when deleteFiles is set.
 */
class CachedItemMap extends LinkedHashMap<URLKey, CachedItem<?>> {

   private static final long serialVersionUID = -2207158107539636707L;
   private static final Log log = LogFactory.getLog(CachedItemMap.class);

   /**
    * Access order makes iteration start at the least recently accessed entry, which is the order
    * eviction walks.
    */
   private static final boolean ACCESS_ORDER = true;
   private static final int MAXIMUM_NUMBER_OF_FILES_TO_TRY_TO_DELETE = 5;
   public static final int MAXIMUM_CACHE_SIZE = 100;

   final int maximumSize;
   final boolean deleteFiles;
   final float loadFactor;
   final int initialCapacity;

   /**
    * Creates a map with access-order preserved, for good when removing entries that are the least recently accessed.
    *
    * @param initialCapacity number of entries
    */
   CachedItemMap(int initialCapacity, float loadFactor, boolean deleteFiles) {
      this(MAXIMUM_CACHE_SIZE, initialCapacity, loadFactor, deleteFiles);
   }

   /**
    * Creates a map with access-order preserved, for good when removing entries that are the least recently accessed.
    *
    * @param initialCapacity number of entries
    */
   CachedItemMap(int maximumSize, int initialCapacity, float loadFactor, boolean deleteFiles) {
      super(initialCapacity, loadFactor, ACCESS_ORDER);
      this.maximumSize = maximumSize;
      this.initialCapacity = initialCapacity;
      this.loadFactor = loadFactor;
      this.deleteFiles = deleteFiles;
   }

   @Override
   public CachedItem<?> put(URLKey key, CachedItem<?> value) {
      // Eviction runs before inserting a new key. A replaced key does not grow the map, and
      // evicting it could delete the file its new item still uses.
      if (!containsKey(key)) {
         tryToRemoveSomeItemsIfOversize();
      }
      CachedItem<?> oldValue = super.put(key, value);
      if (oldValue != null) {
         // If the newly referenced item is not the same as the old file, dispose of it.
         File newFile = value.getCacheFile();
         // If the new item reuses the old file, deleting it would break the new item. A null new
         // file always disposes the old one.
         if (newFile != null && newFile.equals(oldValue.getCacheFile())) {
            log.debug("Replacement cache item points to same file - keeping old file.");
         }
         else {
            log.debug("Replacement cache item points to different file - disposing old file.");
            disposeOldValue(oldValue);
         }
      }

      return oldValue;
   }

   /**
    * Skips both eviction and disposal of any replaced item.
    */
   void forcePut(URLKey key, CachedItem<?> value) {
      super.put(key, value);
   }

   private boolean disposeOldValue(Object o) {
      if (o != null) {
         if (deleteFiles) {
            CachedItem<?> cacheItem = (CachedItem<?>) o;
            return cacheItem.dispose();
         }
      }
      return false;
   }

   void tryToRemoveSomeItemsIfOversize() {
      final Iterator<Map.Entry<URLKey, CachedItem<?>>> iterator = entrySet().iterator();
      // Removes at most 5 entries per call. For example, with maximumSize 100 and size 103, it
      // removes 4 and leaves 99, making room for one put.
      for (int i = 0; i < MAXIMUM_NUMBER_OF_FILES_TO_TRY_TO_DELETE; i++) {
         if (size() > maximumSize - 1 && iterator.hasNext()) {
            tryDispose(iterator.next());
            iterator.remove();
         }
         else {
            return;
         }
      }
   }

   private void tryDispose(Map.Entry<URLKey, CachedItem<?>> entry) {
      if (log.isDebugEnabled()) {
         log.debug("Cache is full, deleting entry " + entry.getKey());
      }
      disposeOldValue(entry.getValue());
   }

}
