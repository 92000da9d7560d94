/*
 * Keeps an in-memory map from URLs to cached items, split across three maps, and syncs two of them
 * with serialized files named "index" and "index-jar" in an optional cache directory. Most
 * operations take a cross-process lock on a "lock" file in that directory. Under the lock they
 * reload any file newer than its last recorded modification time, apply the change, write the maps
 * back, then release the lock and delete the lock file. Local resource items stay in memory only.
 * With no cache location, lockIndex reports success and every file step is skipped because the
 * option is empty.
 */
package com.lorvoria.cache;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.collections.deferred.Deferred;
import com.lorvoria.collections.deferred.actions.FileActions;
import com.lorvoria.editlive.util.core.ExceptionUtils;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.functional.core.Task;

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
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Used to read/write the index of URL - local file mappings from disk.
 */
class CacheIndex {
    private static final Log log = LogFactory.getLog(CacheIndex.class);

    /**
     * Ordinary items, persisted to the "index" file; the third constructor argument differs from
     * longIndex's.
     */
    private final Map<URLKey, CachedItem<?>> index = new CachedItemMap(20, 0.75f, true);
    /**
     * Items whose converter is a LongIndex, persisted to the "index-jar" file.
     */
    private final Map<URLKey, CachedItem<?>> longIndex = new CachedItemMap(20, 0.75f, false);
    /**
     * Holds LocalResourceCachedItem entries; it is never written to disk and is read and changed
     * without taking the file lock.
     */
    private final Map<URLKey, CachedItem<?>> localResourceIndex = new HashMap<URLKey, CachedItem<?>>();
    /**
     * When empty the index works purely in memory and no files are read, written or locked.
     */
    private final Option2<File> cacheLocation;
    /**
     * Set by lockIndexP and cleared by releaseLock; kept as a field so releaseLock can close the
     * channel that backs the lock.
     */
    private FileChannel lockChannel;
    /**
     * A non-null lock means this instance holds the file lock; reloadIndex uses that to decide
     * whether disk may be read.
     */
    private FileLock lock;
    /**
     * Total wait in milliseconds, spent in 30 ms sleeps inside tryLockOrTimeout.
     */
    private final int lockTimeout;
    /**
     * Modification time of the "index" file at its last load or write; a reload happens only when
     * the file is newer.
     */
    private Date indexLastModified;
    /**
     * Same role as indexLastModified, for the "index-jar" file.
     */
    private Date longIndexLastModified;
    
    static final String LOCK_FILENAME = "lock"; //$NON-NLS-1$

    

    public CacheIndex(final Option2<File> cacheLocation) {
        // Uses a 1000 ms lock timeout.
        this(cacheLocation, 1000);
    }

    public CacheIndex(final Option2<File> cacheLocation, final int lockTimeout) {
        // Checked only when a location is present; a missing path or a plain file fails
        // construction with a RuntimeException.
        cacheLocation.forEach(new Consumer<File>(){ public void perform(final File f) {
          if (!f.exists()) {
            throw new RuntimeException("Cache location does not exist: " + f.getAbsolutePath()); //$NON-NLS-1$
          }
          if (!f.isDirectory()) {
            throw new RuntimeException("Cache location is not a directory!: " + f.getAbsolutePath()); //$NON-NLS-1$
          }
        }});
        this.cacheLocation = cacheLocation;
        this.lockTimeout = lockTimeout;
    }

    public Option2<File> getCacheLocation() {
        return cacheLocation;
    }

    /**
     * The reload before doAdd matters because writeIndex rewrites whole files, so entries written
     * by other processes must be merged first or they would be lost.
     */
    public synchronized void add(final URL url, final CachedItem<?> cachedItem) {
        if (lockIndex()) {
            try {
                reloadIndex();
                doAdd(new URLKey(url), cachedItem);
                debugAddItem(url, cachedItem);
                writeIndex();
            } finally {
                releaseLock();
            }
        } else {
            //if there is no lock, then just add to the index in memory only.
            log.debug("Unable to lock index - adding to memory cache only"); //$NON-NLS-1$
            // The entry stays in memory and is written out by the next successful locked
            // writeIndex, since that writes the full maps.
            doAdd(new URLKey(url), cachedItem);
        }
    }

    /**
     * Falls back to true when there is no cache location, so callers take their locked path and
     * the file steps do nothing.
     */
    synchronized boolean lockIndex() {
        final boolean haveLockIfNoCacheLocation = true;
        return cacheLocation.mapOr(new Function<File, Boolean>() {public Boolean apply(final File f) {
          return lockIndexP(lockTimeout, f).get2();
        }}, haveLockIfNoCacheLocation);
    }

    private Deferred<Boolean> lockIndexP(final int timeout, final File loc) {
        return Deferred.fromSupplier(new Supplier<Boolean>() { public Boolean get() {
            // A second lock attempt while this instance already holds a valid lock returns false
            // rather than waiting.
            if (lock != null && lock.isValid()) {
                return false; //already locked.
            }
            final File lockFile = new File(loc, LOCK_FILENAME);
            try {
                // Creates the cache directory if needed, since the constructor checks it only at
                // startup.
                lockFile.getParentFile().mkdirs();
                // Append mode keeps the lock file from being truncated when it is opened.
                lockChannel = new FileOutputStream(lockFile, true).getChannel();
                if (tryLockOrTimeout(RealFileChannel.realFileChannel(lockChannel), timeout)) {
                    return true;
                }
                // Reached only on timeout or interrupt; the channel is closed so the file handle
                // is not leaked.
                lockChannel.close();
            } catch (IOException e) {
                log.debug("Unable to lock cache index: " + lockFile.getAbsolutePath(), e); //$NON-NLS-1$
                tryCloseFileChannel();
            }
            return false;
        }});
    }

    private void tryCloseFileChannel() {
        if (lockChannel != null) {
            try {
                lockChannel.close();
            } catch (IOException ignored) {
                log.debug("Unable to close cache index", ignored); //$NON-NLS-1$
            }
        }
    }

    /**
     * Retries tryLock with 30 ms sleeps until the elapsed count reaches timeout. With 1000,
     * attempts happen at elapsed 0, 30, ..., 990, which is 34 tries and about 1020 ms before
     * giving up. A lock already held in this JVM (OverlappingFileLockException) or an IOException
     * counts as a failed try and is retried.
     */
    boolean tryLockOrTimeout(final IFileChannel channel, final int timeout) {
        int elapsedWaitTime = 0;
        while (elapsedWaitTime < timeout) {
            FileLock aLock;
            try {
                if ((aLock = channel.tryLock()) != null) {
                    // Storing the lock here is what marks this instance as the lock holder.
                    lock = aLock;
                    return true;
                } //else do not return!
            } catch (IOException ignored) {
                log.debug("Unable to lock cache index", ignored); //$NON-NLS-1$
            } catch (OverlappingFileLockException ignored) {}

            int SLEEP_TIME = 30;
            try {
                Thread.sleep(SLEEP_TIME);
                elapsedWaitTime += SLEEP_TIME;
            } catch (InterruptedException e) {
                log.debug("Interrupted while waiting for file lock.", e); //$NON-NLS-1$
                // An interrupt ends the wait at once instead of using the remaining time.
                return false;//break!
            }
        }
        log.debug("Unable to lock cache index"); //$NON-NLS-1$
        return false;
    }


    /**
     * Does nothing without a cache location. Otherwise it releases the lock, closes the channel,
     * clears both fields and deletes the lock file, even if release or close failed.
     */
    void releaseLock() {
        cacheLocation.forEach(new Consumer<File>() {public void perform(final File f) {
            Deferred.fromTask(new Task() {public void perform() {
                final File lockFile = new File(f, LOCK_FILENAME);
                if (lock != null) {
                    try {
                        lock.release();
                    } catch (IOException ignored) {
                        log.debug("Unable to unlock cache index", ignored); //$NON-NLS-1$
                    }
                }
                tryCloseFileChannel();
                lock = null;
                lockChannel = null;
                // A failed delete is only logged; the next lockIndexP opens the existing file in
                // append mode.
                if (!lockFile.delete()) {
                    log.warn("Unable to delete lock file"); //$NON-NLS-1$
                }
            }}).get2();
        }});
    }

    /**
     * The converter check comes first, so an item whose converter is a LongIndex goes to longIndex
     * even if it is a LocalResourceCachedItem.
     */
    private synchronized void doAdd(final URLKey urlKey, final CachedItem<?> cachedItem) {
        if (cachedItem.getConverter() instanceof LongIndex) {
            longIndex.put(urlKey, cachedItem);
        } else if (cachedItem instanceof LocalResourceCachedItem) {
            localResourceIndex.put(urlKey, cachedItem);
        } else {
            index.put(urlKey, cachedItem);
        }
    }

    private static void debugAddItem(final URL url, final CachedItem<?> cachedItem) {
        // Skips the message for "jar" URLs and when info logging is off, avoiding the file length
        // lookup.
        if (log.isInfoEnabled() && !"jar".equalsIgnoreCase(url.getProtocol())) { //$NON-NLS-1$
            Deferred.fromTask(new Task() {public final void perform() {
                File localFile = cachedItem.getCacheFile();
                String msg = "Added cache entry for: " + url; //$NON-NLS-1$
                String localFileMessage;
                if (localFile == null) {
                    localFileMessage = ".  Local file not in use."; //$NON-NLS-1$
                } else {
                    localFileMessage = ", local file is: " + localFile + ", file size is: " + localFile.length(); //$NON-NLS-1$ //$NON-NLS-2$
                }
                msg += localFileMessage;
                // Compares by identity with CachedItem.EPOCH, so only that exact instance
                // suppresses the expiry text.
                if (cachedItem.getExpiryDate() != CachedItem.EPOCH) {
                    msg += "  Expiry Date is: " + cachedItem.getExpiryDate(); //$NON-NLS-1$
                }
                log.info(msg);
            }}).get2();
        }
    }

    /**
     * Finds the cached item for a URL, checking local resources before the file index.
     * @param url the URL to look up
     * @return the cached item, or null if none is indexed
     */
    public synchronized CachedItem<?> get(final URL url) {
        // Local resources are answered straight from memory without locking or reloading.
        Object item = localResourceIndex.get(new URLKey(url));
        if (item != null) {
            return(CachedItem<?>) item;
        }
        // The lookup proceeds whether or not the lock is taken, and reloadIndex reads disk only
        // when a lock is held.
        final boolean locked = lockIndex();
        try {
            reloadIndex();
            // index is searched before longIndex, so index wins if both hold the key.
            item = index.get(new URLKey(url));
            if (item == null) {
                item = longIndex.get(new URLKey(url));
            }
            return (CachedItem<?>) item;
        } finally {
            if (locked) {
                releaseLock();
            }
        }
    }

    public synchronized void dispose() {
        log.debug("Disposing CacheIndex"); //$NON-NLS-1$
        // Deletes both index files when a location is present; with no location, mapOr returns its
        // default and nothing is deleted.
        getIndexFile().mapOr(deletePriviledged, true);
        getJarIndexFile().mapOr(deletePriviledged, true);
        dispose(index);
        dispose(longIndex);
        dispose(localResourceIndex);
    }

    /**
     * Disposes each item before clearing, so their own resources are released and not just dropped
     * from the map.
     */
    private static void dispose(final Map<URLKey, CachedItem<?>> map) {
        for (CachedItem<?> cachedItem : map.values()) {
            cachedItem.dispose();
        }
        map.clear();
    }

    private static final Function<File, Boolean> deletePriviledged = new Function<File, Boolean>(){public final Boolean apply(final File input) {
        return FileActions.delete(input).get2();
    }};

    /**
     * Records each file's modification time after writing, so the next reloadIndex sees no newer
     * file and skips re-reading this process's own write.
     */
    private synchronized void writeIndex() {
        getIndexFile().forEach(new Consumer<File>() {public void perform(final File index) {
            indexLastModified = writeIndex(CacheIndex.this.index, index);
        }});
        getJarIndexFile().forEach(new Consumer<File>() {public void perform(final File index) {
            longIndexLastModified = writeIndex(CacheIndex.this.longIndex, index);
        }});
    }

    /**
     * File layout is a long count followed by alternating key URL and item objects; doLoad reads
     * exactly this order. Errors are logged and passed to rethrowIfUnsafe, and the file's current
     * modification time is still returned.
     */
    private static Date writeIndex(final Map<URLKey, CachedItem<?>> index, final File indexFile) {
        if (indexFile != null) {
            return Deferred.fromSupplier(new Supplier<Date>() {public final Date get() {
                      try {
                          FileOutputStream fos = new FileOutputStream(indexFile);
                          ObjectOutputStream os = new ObjectOutputStream(fos);
                          try  {
                          os.writeLong(index.size()/*write the length - this is how many objects we will be reading*/);

                          for (Map.Entry<URLKey, CachedItem<?>> entry : index.entrySet()) {
                              os.writeObject(entry.getKey().getURL()/*first write the key - we will read this first!*/);
                              os.writeObject(entry.getValue()/*then the value*/);
                          }
                          } finally {
                          os.flush();
                          os.close();
                          fos.close();
                          }
                        } catch (Throwable e) {
                          log.debug("Failed to update cache index file", e); //$NON-NLS-1$
                          ExceptionUtils.rethrowIfUnsafe(e);
                        }
                        // For a file that was never created, File.lastModified gives 0, so this
                        // yields a Date at the epoch.
                        return new Date(indexFile.lastModified());
                    }}).get2();
       }
       return null;
   }

    private synchronized void reloadIndex() {
        // Without the lock another process may be writing the files, so disk is not read.
        if (lock == null) {
            return; //without a lock, keep the index held in memory.
        }
        getIndexFile().forEach(new Consumer<File>() {public void perform(final File f) {
          indexLastModified = loadIndex(f, indexLastModified);
        }});
        getJarIndexFile().forEach(new Consumer<File>() {public void perform(final File f) {
          longIndexLastModified = loadIndex(f, longIndexLastModified);
        }});
    }

    private Date loadIndex(final File indexFile, final Date aIndexLastMod) {
        if (indexFile == null) { 
          return aIndexLastMod;
        }
        final Deferred<Date> load = doLoad(indexFile, aIndexLastMod);
        return load.get2();
    }

    private Deferred<Date> doLoad(final File indexFile, final Date aIndexLastModified) {
        return Deferred.fromSupplier(new Supplier<Date>() {public Date get() {
            Date lastModified = aIndexLastModified;
            // A null last-load time always loads; otherwise the file must be strictly newer, so an
            // equal timestamp is skipped.
            if (indexFile.exists() && indexFileWasModifiedSinceLastLoad(indexFile, aIndexLastModified)) {
                log.debug("Reloading cache index: " + indexFile.getName()); //$NON-NLS-1$
                try {
                    FileInputStream fos = new FileInputStream(indexFile);
                    final ObjectInputStream ois;
                    try {
                        // If the stream header cannot be read, the file stream is closed before
                        // the error goes on to the IOException handler.
                        ois = new ObjectInputStream(fos);
                    } catch (IOException e) {
                        fos.close();
                        throw e;
                    }
                    try {
                        // Reads the entry count written by writeIndex.
                        final long items = ois.readLong();
                        long index = 0;
                        while (index < items) {
                            final Object key = ois.readObject();
                            // Entries are merged into the existing maps through doAdd, so memory
                            // entries missing from the file are kept, and file entries replace
                            // memory entries with the same key.
                            final CachedItem<?> cachedItem = readCachedItem(key, ois.readObject());
                            // Items without a converter are disposed and left out of every map.
                            if (!cachedItem.hasConverter()) {
                              log.warn("Content Item missing object converter, disposing.  URL was " + key); //$NON-NLS-1$
                              cachedItem.dispose();
                            } else if (key instanceof String) {
                              //keys may also be stored as strings.
                              doAdd(new URLKey(new URL((String) key)), cachedItem);
                            } else if (key instanceof URL) {
                              doAdd(new URLKey((URL) key), cachedItem);
                            } else {
                              log.debug("Ignoring cache entry, as the key was not of the expected type: " + key); //$NON-NLS-1$
                            }
                            // The counter advances for skipped entries too, so it keeps matching
                            // the count written.
                            index++;
                        }
                        // The new time is recorded only after every entry was read; on failure the
                        // earlier value is returned.
                        lastModified = new Date(indexFile.lastModified());
                        log.debug("Successfully read cache index: " + indexFile.getName()); //$NON-NLS-1$
                    } finally {
                        ois.close();
                        fos.close();
                    }
                } catch (IOException e) {
                    // Any read failure wipes everything: dispose deletes both files and clears all
                    // three maps, including the local resource entries.
                    log.debug("Failed to load latest state of index, clearing cache", e); //$NON-NLS-1$
                    dispose(); 
                } catch (Throwable e) {
                    // Non-I/O failures, such as a class that no longer deserializes or casts, are
                    // handled the same way, then passed to rethrowIfUnsafe.
                    log.error("WARNING: Index file is out of sync with codebase.  Deleting cache."); //$NON-NLS-1$
                    log.debug("Exception:", e); //$NON-NLS-1$
                    dispose(); 
                    ExceptionUtils.rethrowIfUnsafe(e);
                }
            }
            return lastModified;
        }});
    }

    /**
     * A LocalFileCachedItem is converted with translate; any other value is cast, and a
     * non-CachedItem fails here with ClassCastException.
     */
    private static CachedItem<?> readCachedItem(final Object key, final Object value) {
        if (value instanceof LocalFileCachedItem) {
            log.debug("Translating previous release's local file cached item: " + key); //$NON-NLS-1$
            return ((LocalFileCachedItem) value).translate();
        }
        return(CachedItem<?>) value;
    }

    private static boolean indexFileWasModifiedSinceLastLoad(final File indexFile, final Date lastModified) {
        if (indexFile != null) {
          // Example: last load at time T and file time T+1 gives true; file time T gives false.
          return(lastModified == null || lastModified.before(new Date(indexFile.lastModified())));
        } else {
          //index file null, you can't load it.
          return false;
        }
    }

    /**
     * Resolves to the child "index" inside the cache location, or empty when there is no location.
     */
    Option2<File> getIndexFile() {
        return cacheLocation.flatMap(new Function<File, File>() {public File apply(final File f) {
            return new File(f, "index"); //$NON-NLS-1$
        }});
    }

    /**
     * Resolves to the child "index-jar" file, which holds the longIndex entries.
     */
    Option2<File> getJarIndexFile() {
        return cacheLocation.flatMap(new Function<File, File>() {public File apply(final File f) {
            return new File(f, "index-jar"); //$NON-NLS-1$
        }});
    }

    /**
     * Clear the memory cache of all entries in the main index.  Note that this does not remove items from the file cache/index.
     */
    synchronized void clearMemoryCache() {
        // Only the main index is cleared; longIndex and local resources keep their memory state.
        for (CachedItem<?> cachedItem : index.values()) {
           cachedItem.clearMemoryCache();
        }
    }

  /**
     * Set any items with a null expiry date to have an expiry date of epoch (0L), i.e. expiring immediately.
     */
    synchronized void expireItemsWithNullDate() {
        // Without the lock nothing changes, not even in memory, unlike add.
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
            log.debug("Did not expire items with no date because the lock was held by another process"); //$NON-NLS-1$
        }
    }

    /**
     * Only a null expiry is replaced, and it becomes the shared EPOCH instance that debugAddItem
     * checks by identity.
     */
    protected static void doExpireItemsWithNullDate(final Map<URLKey, CachedItem<?>> indexMap) {
        for (CachedItem<?> cachedItem : indexMap.values()) {
            if (cachedItem.getExpiryDate() == null) {
                cachedItem.setExpiryDate(CachedItem.EPOCH);
            }
        }
    }

    /**
     * Returns null when the lock cannot be taken, and otherwise a list, possibly empty. It holds
     * bare file names from all three maps, duplicates included.
     */
    public synchronized Collection<String> getAllCacheFileNames() {
        final Collection<String> cacheFileNames = new ArrayList<String>();
        if (lockIndex()) {
            try {
                reloadIndex();
                log.debug("getAllCacheFileNames: " + index.size() + " Item(s) in main cache data:"); //$NON-NLS-1$ //$NON-NLS-2$
                addAllItemNamesToSet(index.entrySet(), cacheFileNames);
                log.debug("getAllCacheFileNames: " + longIndex.size() + " Item(s) in long term cache data:"); //$NON-NLS-1$ //$NON-NLS-2$
                addAllItemNamesToSet(longIndex.entrySet(), cacheFileNames);
                log.debug("getAllCacheFileNames: " + localResourceIndex.size() + " Item(s) in memory cache data:"); //$NON-NLS-1$ //$NON-NLS-2$
                addAllItemNamesToSet(localResourceIndex.entrySet(), cacheFileNames);
                log.debug("getAllCacheFileNames: Total size of cache is " + cacheFileNames.size()); //$NON-NLS-1$
            } finally {
                releaseLock();
            }
            return cacheFileNames;
        }
        return null;
    }

    private static void addAllItemNamesToSet(final Collection<Map.Entry<URLKey, CachedItem<?>>> entrySet, final Collection<String> cacheFileNames) {
        // An empty map only logs and adds nothing.
        if (entrySet.isEmpty()) {
            log.debug("No files to load.");
            return;
        }
        for (Map.Entry<URLKey, CachedItem<?>> entry : entrySet) {
            final File itemFile = entry.getValue().getCacheFile();
            // Items with no cache file add no name.
            if (itemFile != null) {
                if (log.isDebugEnabled()) {
                    log.debug("File for url " + entry.getKey() + " is " + itemFile.getName() + ".  File size is " + itemFile.length()); //$NON-NLS-1$ //$NON-NLS-2$
                }
                cacheFileNames.add(itemFile.getName());
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("No file for url " + entry.getKey()); //$NON-NLS-1$
                }
            }
        }
    }

    /**
     * Silently does nothing if the lock is unavailable.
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

    /**
     * Drops entries whose cache file is null or no longer exists, without calling dispose on them;
     * Iterator.remove lets the map change while it is being iterated.
     */
    private static void cleanupIndex(final Map<URLKey, CachedItem<?>> map) {
        Iterator<Map.Entry<URLKey, CachedItem<?>>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<URLKey, CachedItem<?>> next = it.next();
            File cacheFile = next.getValue().getCacheFile();
            if (cacheFile == null || !cacheFile.exists()) {
                it.remove();
            }
        }
    }

    /**
     * Returns the live map, so callers see and can change its contents directly.
     */
    Map<URLKey, CachedItem<?>> getIndex() {
        return index;
    }

  /**
   * Removes the key from all three maps and disposes the index and longIndex items. writeIndex is
   * not called, so the files keep the entry until a later locked write rewrites them.
   */
  public synchronized void remove(final URL url) {
        URLKey urlKey = new URLKey(url);
        localResourceIndex.remove(urlKey);
        final boolean locked = this.lockIndex();
        try {
        this.reloadIndex();
        disposeKeyFromMap(urlKey, index);
        disposeKeyFromMap(urlKey, longIndex);
        } finally {
        if (locked) {
        this.releaseLock();
        }
        }
    }

    /**
     * dispose is called only when the key was present.
     */
    private static void disposeKeyFromMap(final URLKey urlKey, final Map<URLKey, CachedItem<?>> map) {
        final CachedItem<?> remove = map.remove(urlKey);
        if (remove != null) {
            remove.dispose();
        }
    }
}
