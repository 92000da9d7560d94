/*
 * Runs as a minimum-priority background thread that waits for a fixed delay and then deletes
 * orphaned files from the cache directory. A file is orphaned when its name matches "cache.*" but
 * is missing from the index's list of cache file names. It is deleted only once it is older than
 * the expiry period. After that scan, the thread asks the index to clean itself up. If the index
 * has no cache location, or the sleep is interrupted, neither step runs.
 */
package com.lorvoria.cache;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Consumer;

import java.io.File;
import java.util.Collection;

/**
 * Scans the cache directory and removes files that are not in the CacheIndex.
 * <p/>
 * It runs in a background thread with minimal priority.
 */
public class OrphanCacheFileCleaner extends Thread {
  private static final Log log = LogFactory.getLog(OrphanCacheFileCleaner.class);

  private final CacheIndex cacheIndex;
  private final Option2<File> cacheLocation;
  private final long delay;
  /**
   * 1000 * 60 * 60 * 24 = 86,400,000 ms, one day. DEFAULT_EXPIRY_DESC only names this default in
   * log text and does not follow setExpiryPeriod.
   */
  private static final long DEFAULT_EXPIRY_PERIOD = 1000L * 60L * 60L * 24L;
  private static final String DEFAULT_EXPIRY_DESC = "24hrs";
  private long expiryPeriod = DEFAULT_EXPIRY_PERIOD;

  public OrphanCacheFileCleaner(CacheIndex cacheIndex, int ms) {
    this.cacheIndex = cacheIndex;
    this.cacheLocation = cacheIndex.getCacheLocation();

    // Minimal priority.
    setPriority(Thread.MIN_PRIORITY);
    // Milliseconds that run sleeps before scanning, so the cleanup does not compete with startup
    // work.
    delay = ms;

  }

  public void run() {

    // runSome calls the consumer only when a location is present, so with none the thread ends
    // without doing anything.
    cacheLocation.runSome(new Consumer<File>() {
      public void perform(File o) {
        try {
          Thread.sleep(delay);
          removeOrphanedFiles(cacheIndex, o);
          cleanupCacheIndex();
        } catch (InterruptedException e) {
          log.debug("OrphanCacheFileCleaner was interrupted while waiting to start. ", e);
        }
      }
    });
  }

  private void cleanupCacheIndex() {
    cacheIndex.cleanup();
  }

  private void removeOrphanedFiles(CacheIndex cacheIndex, File cacheLocation) {
    if (cacheLocation != null) {
      // Pattern.matches must match the whole name, so this keeps names that start with "cache".
      // listFiles returns null for a non-directory or an I/O error, which the check below handles.
      File[] allCacheFiles = cacheLocation.listFiles(new RegexFilenameFilter("cache.*"));

      log.debug("Retrieving all cache file names to find orphaned files");

      Collection<String> allCacheFileNames;
      if ((allCacheFileNames = cacheIndex.getAllCacheFileNames()) != null && allCacheFiles != null) {
        removeFiles(allCacheFiles, allCacheFileNames);
      }
    }
  }

  void removeFiles(File[] allCacheFiles, Collection<String> allCacheFileNames) {
    for (File cacheFile : allCacheFiles) {

      // lastModified returns 0 for a missing file or an error, so such files are skipped rather
      // than judged very old.
      if (cacheFile.exists() && cacheFile.lastModified() > 0L) {

        // With the default period, an unindexed file modified 25 hours ago is deleted, while one
        // modified 23 hours ago is kept and logged.
        if (!allCacheFileNames.contains(cacheFile.getName())) {

          // Remove orphans that are older than the expiry period, default is 24 hrs.
          if (System.currentTimeMillis() - cacheFile.lastModified() > expiryPeriod) {

            // A failed delete is only logged, and the file stays in place.
            boolean delete;
            if ((delete = cacheFile.delete()) == false) {
              if (log.isDebugEnabled()) {
                log.debug(new StringBuilder("Unable to delete orphan cache file ").append(cacheFile.getName()).append(".  Will try again on next pass").toString());
              }
            } else {
              if (log.isDebugEnabled()) {
                log.debug(new StringBuilder("Deleted orphan cache file ").append(cacheFile.getName()).toString());
              }
            }
          } else if (log.isDebugEnabled()) {
            log.debug(new StringBuilder("Not deleting orphan cache file ").append(cacheFile.getName()).append(", file is less than ").append(DEFAULT_EXPIRY_DESC).append(" old").toString());
          }
        }

      }
    }
  }

  /**
   * Changes only the age threshold; the log message still reports the default description.
   */
  void setExpiryPeriod(long period) {
    this.expiryPeriod = period;
  }
}
