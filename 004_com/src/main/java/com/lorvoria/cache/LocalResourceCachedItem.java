/*
 * Caches content that lives at its own URL and reads it back from that URL instead of from a copy
 * in the cache directory. For file URLs it records the file's modification time when cached.
 * isExpired then compares that time against the file every so often and clears the in-memory copy
 * when they differ, while the item itself never reports expiry.
 */
package com.lorvoria.cache;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.util.core.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class LocalResourceCachedItem extends CachedItem {
    
    final Log log = LogFactory.getLog(LocalResourceCachedItem.class);
    
    protected URL resourceURL;
    
    //Will only ever be set if the resourceURL is a file url = otherwise 0
    private long itemCacheTime; 
    private final boolean isFileURL;
    private final File file;
    private long fileModifiedDateWhenCached;
    private static final long serialVersionUID = -5531406168594841781L;

    public LocalResourceCachedItem(URL resourceURL, InputStream data, ContentConverter contentConverter) throws IOException {
        super(data, contentConverter, null);
        clearHardReference();
        this.resourceURL = resourceURL;
        // Only file URLs enable change tracking; for other URLs file stays null and itemCacheTime
        // stays 0.
        isFileURL = resourceURL != null && resourceURL.getProtocol().equals("file");
        if (isFileURL) {
            itemCacheTime = System.currentTimeMillis();
            file = FileUtils.convertURLToFile(this.resourceURL.toExternalForm());
            fileModifiedDateWhenCached = file.lastModified();
        } else {
            file = null;
        }
    }

    /**
     * Returns null when the URL is null or the resource is missing, so a deleted file reads as
     * absent rather than throwing.
     */
    protected InputStream getCacheFileInputStream() throws IOException {
        try {
            return resourceURL != null ? resourceURL.openStream() : null;
        } catch(FileNotFoundException fnfe)
        {
            log.debug(new StringBuffer().append("File not found loading ").append(resourceURL).toString());
            return null;
        }
    }
    
    public boolean isExpired() {
        //A local file cached item is never expired
        clearMemoryIfExpired();
        return false;
    }

    private void clearMemoryIfExpired() {
        if (isFileURL) {
            //if the file has been modified then remove in-memory copy from cache
            if (System.currentTimeMillis() - itemCacheTime > 5000) { //only check the file once the last check is more than 5 seconds old
                clearMemoryIfFileChanged();
                // Stores a time 5000 ms ahead, so the next check waits more than 10 seconds. A
                // check at 20000 sets 25000, and the next runs only after 30000.
                itemCacheTime = System.currentTimeMillis() + 5000;
            }
        }
    }

    private void clearMemoryIfFileChanged() {
        if (file.lastModified() != fileModifiedDateWhenCached) {
            clearMemoryCache();
        }
    }
    
    /**
     * Returns itemCacheTime, the check timestamp rather than the file's modification time, and 0
     * for non-file URLs.
     */
    public long getLastModified() {
        return itemCacheTime;
    }
}
