package com.lorvoria.cache;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.util.core.ExceptionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An index used to keep track of cached items.
 *
 */
class CacheIndex {
  private static final Log log = LogFactory.getLog(CacheIndex.class);

  private final Map<URLKey, CachedItem> index = new CachedItemMap(20, 0.75f, true);
  private final Map<URLKey, CachedItem> longIndex = new CachedItemMap(20, 0.75f, false);
  /**
   * Memory only: writeIndex never saves this map, and get checks it before taking the lock.
   */
  private final Map<URLKey, CachedItem> localResourceIndex = new HashMap<URLKey, CachedItem>();
  private final File cacheLocation;

  /**
   * Last-modified times of the index files as last read or written; null makes the next reload
   * read the file.
   */
  private Date indexLastModified;
  private Date longIndexLastModified;
  private final int lockTimeout;
  private FileChannel lockChannel;
  private FileLock lock;
  static final String LOCK_FILENAME = "lock";

  /**
   * Creates a new CacheIndex.  Index must be reloaded against the filesystem
   * before it is considered valid.  This is an expensive operation.
   *
   * @param cacheLocation The directory in which the cacheIndex is stored, if
   * null then no caching to disk is done.
   * @see #writeIndex()
   * @see #reloadIndex()
   */
  public CacheIndex(File cacheLocation) {
    this(cacheLocation, 1000);
  }

  /**
   * Creates a new CacheIndex.  Index must be reloaded against the filesystem
   * before it is considered valid.  This is an expensive operation.
   *
   * @param cacheLocation the directory in which the cacheIndex is stored, if
   * null then no caching to disk is done.
   * @param lockTimeout an int value that is used as the timeout (in
   * milliseconds) when attempting lock files.
   * @see #writeIndex()
   * @see #reloadIndex()
   * @see #lockIndex()
   */
  public CacheIndex(File cacheLocation, int lockTimeout) {
    this.cacheLocation = cacheLocation;
    this.lockTimeout = lockTimeout;
  }

  public File getCacheLocation() {
    return cacheLocation;
  }

  /**
   * Adds an entry to the cache, under the appropriate prioety.  Also
   * synchronizes the state of the index file with the current cache.
   *
   * @param url the url of the entry to add
   * @param cachedItem the cached item to add to the index.
   * @see #reloadIndex()
   * @see #writeIndex()
   */
  public synchronized void add(URL url, CachedItem cachedItem) {
    // Reload before adding so entries written by other processes are merged and not overwritten by
    // writeIndex. Without the lock the item goes to memory only and the disk index is left as it
    // was.
    if (lockIndex()) {
      try {
        reloadIndex();
        doAdd(new URLKey(url), cachedItem);
        debugAddItem(url, cachedItem);
        writeIndex();
      }
      finally {
        releaseLock();
      }
    } else {
      log.debug("Unable to lock index - adding to memory cache only");
      doAdd(new URLKey(url), cachedItem);
    }
  }

  /**
   * Simple locking mechanism, prevents multiple threads or processes from
   * accessing the index.  If locking is unsuccessful after a specific (class defined) timeout,
   * the method returns false.
   *
   * @return boolean indicating success/failure
   * @see #releaseLock()
   */
  synchronized boolean lockIndex() {
    return lockIndex(lockTimeout);
  }

  /**
   * Simple locking mechanism, prevents multiple threads or processes from
   * accessing the index.  If locking is unsuccessful after the specified (method parameter)
   * timeout (in milliseconds), the method returns false.
   *
   * @param lockTimeout an int indicating the timeout in milliseconds before
   * failure
   * @return boolean indicating success/failure
   * @see #releaseLock()
   */
  boolean lockIndex(int lockTimeout) {
    // If a valid lock is already held, this returns false and leaves that lock alone.
    if (lock == null || !lock.isValid()) {
      try {
        final File lockFile = new File(cacheLocation, LOCK_FILENAME);
        // Append mode creates the lock file if it is missing, without truncating it.
        lockChannel = new FileOutputStream(lockFile, true).getChannel();

        if (tryLockOrTimeout(lockChannel, lockTimeout)) {
          return true;
        } else {
          // Close the channel on timeout so a failed attempt leaves no open file.
          lockChannel.close();
        }
      }
      catch (IOException e) {
        log.debug("Unable to lock cache index", e);
        tryCloseFileChannel();
      }
    }
    return false;
  }

  private void tryCloseFileChannel() {
		if (lockChannel != null) {
			try {
				lockChannel.close();
			}
			catch (IOException e) {
				log.debug("Unable to close cache index", e);
			}
		}
	}

  /**
   * Polls every 30 ms and counts only sleep time. A timeout of 1000 gives 34 attempts (count 0,
   * 30, ... 990). A timeout of zero or less makes no attempt.
   */
  boolean tryLockOrTimeout(FileChannel lockChannel, int timeout) {
    int count = 0;
    int granularity = 30;
    while (count < timeout) {
      try {
        final FileLock lock = lockChannel.tryLock();
        if (lock != null) {
          this.lock = lock;
          return true;
        }
      }
      catch (IOException e) {
        log.debug("Unable to lock cache index", e);
      }
      catch (OverlappingFileLockException e) {}

      try {
        Thread.sleep(granularity);
        count += granularity;
      } catch (InterruptedException e) {
        log.debug("Interrupted while waiting for file lock.", e);
        // Interruption gives up at once rather than waiting out the timeout.
        return false;
      }
    }
    log.debug("Unable to lock cache index");
    return false;
  }

  /**
   * Releases the file lock on the index.
   * @see #lockIndex
   */
  void releaseLock() {
    final File lockFile = new File(cacheLocation, LOCK_FILENAME);
    if (lock != null) {
      try {
        lock.release();
      }
      catch (IOException e) {
        log.debug("Unable to unlock cache index", e);
      }
    }

    // Runs even when lock is null. Both fields are reset so the next lockIndex opens a fresh
    // channel.
    tryCloseFileChannel();

    lock = null;
    lockChannel = null;
    // The lock file is deleted on every call, whether or not a lock was obtained.
    if (!lockFile.delete()) {
      log.warn("Unable to delete lock file");
    }
  }

  /**
   * LocalFileCachedItem goes to longIndex, which is saved to index-jar. LocalResourceCachedItem
   * stays in memory only, and everything else goes to the main index. An existing key is replaced
   * without disposing the old item.
   */
  private synchronized void doAdd(URLKey url, CachedItem cachedItem) {
    // only here for Jar index support
    if (cachedItem instanceof LocalFileCachedItem) {
      longIndex.put(url, cachedItem);
    } else if (cachedItem instanceof LocalResourceCachedItem) {
      localResourceIndex.put(url, cachedItem);
    } else {
      index.put(url, cachedItem);
    }
  }

  private void debugAddItem(URL url, CachedItem cachedItem) {
    // Entries with a jar protocol are not logged.
    if (log.isInfoEnabled() && !"jar".equalsIgnoreCase(url.getProtocol())) {
      File cacheFile = cachedItem.getCacheFile();
      String message = "Added cache entry for: " + url;
      message += cacheFile != null ? ", local file is: " + cacheFile + ", file size is: " + cacheFile.length() : ".  Local file not in use.";
      // Identity comparison: only the shared EPOCH instance is left out of the message.
      if (cachedItem.getExpiryDate() != CachedItem.EPOCH) {
        message += "  Expiry Date is: " + cachedItem.getExpiryDate();
      }
      log.info(message);
    }
  }

  /**
   * Returns a cachedItem matching the url.  If no entry exists with that url,
   * it returns null.  Also synchronizes the state of the index file with the
   * current cache.
   *
   * @param url the url of the entry to get
   * @return the cachedItem that matches the url, null if none exists
   * @see #reloadIndex()
   */
  public synchronized CachedItem get(URL url) {
    // Local resources are found without taking the file lock.
    Object localValue = localResourceIndex.get(new URLKey(url));
    if (localValue != null) {
      return (CachedItem) localValue;
    } else {
      // Without the lock, reloadIndex does nothing and the lookup uses memory only; the lock is
      // released only if taken here, so another holder's lock file stays.
      boolean locked = lockIndex();
      try {
        reloadIndex();
        // The main index is searched before longIndex, so the main entry wins if a key is in both.
        CachedItem cachedItem = index.get(new URLKey(url));
        if (cachedItem == null) {
          cachedItem = longIndex.get(new URLKey(url));
        }
        return cachedItem;
      }
      finally {
        if (locked) releaseLock();
      }
    }
  }

  /**
   * Clears out the state of the index, removing the index file from disk and
   * any currently loaded entries from memory.
   *
   * @see #writeIndex()
   */
  public synchronized void dispose() {
    log.debug("Disposing CacheIndex");

    // Files are deleted before the items, so a later reload finds no index to read back. This is
    // also called from loadIndex while the lock is held.
    delete(getIndexFile());
    delete(getJarIndexFile());

    dispose(index);
    dispose(longIndex);
    dispose(localResourceIndex);
  }

  private void delete(File indexFile) {
    if (indexFile != null) indexFile.delete();
  }

  /**
   * Each item's dispose deletes its cache file before the map is cleared.
   */
  private void dispose(Map<URLKey, CachedItem> index) {
    for (CachedItem cachedItem : index.values()) {
      cachedItem.dispose();
    }
    index.clear();
  }

  private synchronized void writeIndex() {
    File indexFile = getIndexFile();
    indexLastModified = writeIndex(index, indexFile);

    // now the jar version
    File jarIndexFile = getJarIndexFile();
    longIndexLastModified = writeIndex(longIndex, jarIndexFile);
  }

  /**
   * File format: a long count, then that many pairs of a URL object and a CachedItem, which
   * loadIndex reads back. Returns null when there is no cache location. It still returns the
   * file's time when the write failed.
   */
  private Date writeIndex(Map<URLKey, CachedItem> index, File indexFile) {
    if (indexFile == null) return null;
    try {
      FileOutputStream fileOutputStream = new FileOutputStream(indexFile);
      ObjectOutputStream out = new ObjectOutputStream(fileOutputStream);
      try {
        out.writeLong((long)index.size());
        for (Map.Entry<URLKey, CachedItem> entry : index.entrySet()) {
          URLKey url = entry.getKey();
          out.writeObject(url.getURL());
          out.writeObject(entry.getValue());
        }
      }
      finally {
        out.flush();
        out.close();
        fileOutputStream.close();
      }
    }
    catch (Exception e) {
      log.debug("Failed to update cache index file", e);
    }
    // Recording the time of our own write stops the next reload from reading it back.
    return new Date(indexFile.lastModified());
  }

  /**
   * Reloads the in-memory version of the index from disk if the index files
   * have changed since they were last loaded.  Does nothing unless the lock
   * is held.
   *
   * @see #writeIndex()
   */
  private synchronized void reloadIndex() {
    // Does nothing unless this instance holds the lock.
    if (lock != null) {
      indexLastModified = loadIndex(getIndexFile(), indexLastModified);

      // do the locally jarred resources
      longIndexLastModified = loadIndex(getJarIndexFile(), longIndexLastModified);
    }
  }

  /**
   * Entries are only added or replaced. Entries dropped from the file by another process stay in
   * memory. On failure the old time is returned; dispose has already deleted the file.
   */
  private Date loadIndex(File indexFile, Date indexLastModified) {
    Date fileLastModified = indexLastModified;
    if (indexFile != null && indexFile.exists() && indexFileWasModifiedSinceLastLoad(indexFile, indexLastModified)) {
      log.debug("Reloading cache index: " + indexFile.getName());

      try {
        FileInputStream fileInputStream = new FileInputStream(indexFile);
        ObjectInputStream in;
        try {
          in = new ObjectInputStream(fileInputStream);
        } catch (IOException e) {
          fileInputStream.close();
          throw e;
        }
        try {
          long count = in.readLong();
          for (long i=0; i < count; i++) {
            // String keys are also accepted when reading an index back.
            Object url = in.readObject();
            CachedItem cachedItem = (CachedItem) in.readObject();

            if (ignoreItemWithoutConverter(cachedItem)) {
              // skip items that have lost their converter and keep on reading
              log.warn("Content Item missing object converter, ignoring.  URL was " + url);
            } else if (url instanceof String) {
              doAdd(new URLKey(new URL((String)url)), cachedItem);
            } else if (url instanceof URL) {
              doAdd(new URLKey((URL)url), cachedItem);
            } else {
              log.debug("Ignoring cache entry, as the key was not of the expected type: " + url);
            }
          }
          fileLastModified = new Date(indexFile.lastModified());
          log.debug("Successfully read cache index: " + indexFile.getName());
        }
        finally {
          in.close();
          fileInputStream.close();
        }
      }
      catch (IOException e) {
        log.debug("Failed to load latest state of index, clearing cache", e);
        // Any read failure throws away the whole cache, including what is in memory.
        dispose();
      }
      catch (Throwable t) {
        // Something is different about the codebase and the old index.  Clear it out!
        log.error("WARNING: Index file is out of sync with codebase.  Deleting cache.", t);
        dispose();
        // ThreadDeath is rethrown only after the cache has been disposed.
        ExceptionUtils.rethrowIfThreadDeath(t);
      }
    }
    return fileLastModified;
  }

  private boolean ignoreItemWithoutConverter(CachedItem cachedItem) {
    // LocalFileCachedItem is kept even without a converter.
    return !(cachedItem instanceof LocalFileCachedItem) && !cachedItem.hasConverter();
  }

  private boolean indexFileWasModifiedSinceLastLoad(File indexFile, Date indexLastModified) {
    // Reloads only when the file is strictly newer; a null date means never loaded, so it always
    // reloads.
    return indexFile == null ? false : (indexLastModified == null || indexLastModified.before( new Date(indexFile.lastModified())));
  }

  File getIndexFile() {
    if (cacheLocation == null) return null;
    return new File(cacheLocation, "index");
  }

  File getJarIndexFile() {
    if (cacheLocation == null) return null;
    return new File(cacheLocation, "index-jar");
  }

  /**
   * Only the main index is cleared; longIndex and localResourceIndex keep their converted objects.
   */
  synchronized void clearMemoryCache() {
    for (CachedItem cacheItem : index.values()) {
      cacheItem.clearMemoryCache();
    }
  }

  /**
   * Expires all entries whose expiry date is null by setting their expiry
   * date to epoch time.
   * NOTE: if the index is locked, this function will return without having
   * accomplished anything.
   */
  synchronized void expireItemsWithNullDate() {
    if (lockIndex()) {
      try {
        reloadIndex();
        doExpireItemsWithNullDate(index);
        doExpireItemsWithNullDate(longIndex);
        writeIndex();
      } finally {
        releaseLock();
      }
    } else {
      log.debug("Did not expire items with no date because the lock was held by another process");
    }
  }

  protected void doExpireItemsWithNullDate(Map<URLKey, CachedItem> cacheIndex) {
    for (CachedItem item : cacheIndex.values()) {
      if (item.getExpiryDate() == null) {
        // The shared EPOCH instance makes isExpired true at once and keeps the expiry date out of
        // the debug log.
        item.setExpiryDate(CachedItem.EPOCH);
      }
    }
  }

  /**
   * Returns a list of the file names for all entries in the cache, both
   * persistent and in memory.  Acquires the index lock.  Returns <code>null</code>
   * if the index was locked.
   *
   * @return A list of file names, <code>null</code> if the index was locked.
   */
  public synchronized Collection<String> getAllCacheFileNames() {
	  List<String> allFilesInIndex = new LinkedList<String>();

	  boolean locked = lockIndex();
	  if (locked) {
		  try {
	      reloadIndex();

	      log.debug("getAllCacheFileNames: " + index.size() + " Item(s) in main cache data:");
	      addAllItemNamesToSet(index.entrySet(), allFilesInIndex);

	      log.debug("getAllCacheFileNames: " + longIndex.size() + " Item(s) in long term cache data:");
	      addAllItemNamesToSet(longIndex.entrySet(), allFilesInIndex);

	      log.debug("getAllCacheFileNames: " + localResourceIndex.size() + " Item(s) in memory cache data:");
	      addAllItemNamesToSet(localResourceIndex.entrySet(), allFilesInIndex);

	      log.debug("getAllCacheFileNames: Total size of cache is " + allFilesInIndex.size());
		  }
		  finally {
        releaseLock();
      }

      return allFilesInIndex;
	  }

	  return null;
  }

  private void addAllItemNamesToSet(Collection<Map.Entry<URLKey, CachedItem>> values, List<String> allFilesInIndex) {
    if (values.isEmpty()) {
      log.debug("No files to load.");
    } else {
      for (Map.Entry<URLKey, CachedItem> entry : values) {
        CachedItem item = entry.getValue();
        File cacheFile = item.getCacheFile();

				if (cacheFile != null) {
					if (log.isDebugEnabled()) {
						log.debug("File for url " + entry.getKey() + " is " + cacheFile.getName() + ".  File size is " +
						          cacheFile.length());
					}
					allFilesInIndex.add(cacheFile.getName());
				} else {
					if (log.isDebugEnabled()) {
					  log.debug("No file for url " + entry.getKey());
					}
				}
      }
    }
  }

  /**
   * Removes all items in the cache whose disk image is missing.  Does nothing
   * if the index lock cannot be acquired.
   */
  synchronized void cleanup() {
    if (lockIndex()) {
      try {
        reloadIndex();
        cleanupIndex(index);
        cleanupIndex(longIndex);
        writeIndex();
      } finally {
        releaseLock();
      }
    }
  }

  private void cleanupIndex(Map<URLKey, CachedItem> index) {
    Set<Map.Entry<URLKey, CachedItem>> entries = index.entrySet();
    // Removal goes through the iterator so the loop does not throw
    // ConcurrentModificationException. Items with no cache file are removed too;
    // localResourceIndex is not checked.
    for (Iterator<Map.Entry<URLKey, CachedItem>> iterator = entries.iterator(); iterator.hasNext();) {
      Map.Entry<URLKey, CachedItem> entry = iterator.next();
      CachedItem item = entry.getValue();
      File cacheFile = item.getCacheFile();
      if (cacheFile == null || !cacheFile.exists())
        iterator.remove();
    }
  }

  /**
   * Returns the map containing the entries of the currently loaded main index.
   * Local file cache items are kept in a separate index and are not included.
   * WARNING: this method does not lock access to the items returned.  Care must
   * be used.
   *
   * @return The main index map.
   */
  Map<URLKey, CachedItem> getIndex() {
    return this.index;
  }

  public synchronized void remove(URL url) {
    URLKey key = new URLKey(url);
    // Local resources are removed before and without the file lock.
    localResourceIndex.remove(key);
    boolean locked = lockIndex();
    try {
      reloadIndex();
      disposeKeyFromMap(key, index);
      disposeKeyFromMap(key, longIndex);
      if (locked) writeIndex();
    } finally {
      if (locked) releaseLock();
    }
  }

  private void disposeKeyFromMap(URLKey key, Map<URLKey, CachedItem> map) {
    CachedItem cachedItem = map.remove(key);
    if (cachedItem != null) cachedItem.dispose();
  }


}
