/*
 * Background thread that runs one delayed sweep of the cache directory. After sleeping for the
 * given delay, it lists files whose names match cache.* and deletes those the CacheIndex no longer
 * names that were last modified more than the expiry period ago. It then asks the index to clean
 * itself up. An interrupt during the sleep skips the whole sweep.
 */
package com.lorvoria.cache;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.io.File;
import java.util.Collection;

public class OrphanCacheFileCleaner extends Thread {

    private final CacheIndex cacheIndex;

    private final File cacheLocation;

    private final long delay;

    private static final Log log = LogFactory.getLog(OrphanCacheFileCleaner.class);

    /**
     * 24 hours in milliseconds, 86,400,000, which fits in int arithmetic since it is below
     * Integer.MAX_VALUE.
     */
    private static final long DEFAULT_EXPIRY_PERIOD = 24 * 3600 * 1000;

    private long expiryPeriod = DEFAULT_EXPIRY_PERIOD;
    
    public OrphanCacheFileCleaner(CacheIndex cacheIndex, int delayMillis) {
        this.cacheIndex = cacheIndex;
        cacheLocation = cacheIndex.getCacheLocation();
        // Lowest priority so the sweep gives way to the application's other threads.
        setPriority(Thread.MIN_PRIORITY);
        this.delay = delayMillis;
    }

    public void run() {
        try {
            Thread.sleep(delay);
            removeOrphanedFiles(cacheIndex, cacheLocation);
            cleanupCacheIndex();
        } catch (InterruptedException e) {
            log.debug("OrphanCacheFileCleaner was interrupted while waiting to start. ", e);
        }
    }

    private void cleanupCacheIndex() {
        cacheIndex.cleanup();
    }

    private void removeOrphanedFiles(CacheIndex cacheIndex, File cacheLocation) {
        if (cacheLocation != null) {
            // The pattern must match the whole file name, so only names starting with "cache" are
            // considered.
            File[] cacheFiles = cacheLocation.listFiles(new RegexFilenameFilter("cache.*"));
            log.debug("Retrieving all cache file names to find orphaned files");
            Collection actualCacheItems = cacheIndex.getAllCacheFileNames();
            
            if (actualCacheItems != null && cacheFiles != null) { //Our cache must be shutting down if it is null
                removeFiles(cacheFiles, actualCacheItems);
            }
        }
    }

    void removeFiles(File[] filesOnDisk, Collection filesInIndex) {
        for (File file: filesOnDisk) {
            // File.lastModified returns 0 when the file is gone or unreadable, so such files are
            // skipped.
            if (file.exists() && file.lastModified() > 0 && !filesInIndex.contains(file.getName())) {
                boolean deletedSuccessfully = false;
                // With the default period, a file last modified 25 hours ago is deleted, while one
                // modified 23 hours ago is kept and logged as not deleted.
                if (System.currentTimeMillis()-file.lastModified() > expiryPeriod) {// check it's not been modified within the expiry period
                    deletedSuccessfully = file.delete(); //could still be being referenced
                }
                if (log.isDebugEnabled()) {
                    if (deletedSuccessfully) {
                        log.debug(new StringBuffer().append("Deleted orphan cache file ").append(file.getName()).toString());
                    } else {
                        log.debug(new StringBuffer().append("Unable to delete orphan cache file ").append(file.getName()).append(".  Will try again on next pass").toString());
                    }
                }
            }
        }
    }


    /**
     * Takes effect only if called before removeFiles runs.
     */
    void setExpiryPeriod(long expiryPeriod)
    {
        this.expiryPeriod = expiryPeriod;
    }
}
