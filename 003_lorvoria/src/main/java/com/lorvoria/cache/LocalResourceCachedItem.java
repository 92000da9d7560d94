package com.lorvoria.cache;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.VersionInfoHolder;
import com.lorvoria.editlive.util.core.UrlFiles;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * A LocalResourceCachedItem wraps a resource which is expected to reside
 * locally. If the underlying file changes, the in-memory content is cleared.
 */
public class LocalResourceCachedItem<T> extends CachedItem<T> {

  private static final long serialVersionUID = -3581724800749098213L;
  private static final Log log = LogFactory.getLog(LocalResourceCachedItem.class);

  /**
   * The URL of the underlying resource; set to null once it cannot be loaded.
   */
  protected URL resourceURL;

  /**
   * Our LAST update date for checking for file system file modifications
   */
  private long itemCacheTime;

  /**
   * Are we using a file URL. If not then file system modifications don't make sense
   */
  private final boolean isFileURL;

  /**
   * This is where we keep the real file of the instance generated for backing the URL.  If
   * this is null our isFileURL must be false
   */
  private final File file;

  /**
   * The file's modification date when cached. If the current file date differs
   * from this, the memory cache is cleared.
   */
  private long fileModifiedDateWhenCached;

  /**
   * Constructor accepting a URL location to be loaded.
   */
  public LocalResourceCachedItem(URL resourceURL, InputStream in, ContentConverter<T> contentConverter) throws IOException {
    // Set the cache metadata
    super(in, contentConverter, null);
    // The content is loaded once through the superclass, then the hard reference is dropped.
    clearHardReference();

    this.resourceURL = resourceURL;
    // Only file URLs are watched for on-disk changes.
    isFileURL = resourceURL != null && "file".equals(resourceURL.getProtocol());

    if (isFileURL) {
      this.itemCacheTime = System.currentTimeMillis();
      file = UrlFiles.toFile(this.resourceURL.toExternalForm(), VersionInfoHolder.versionInfo);
      // This is the baseline that later modification checks compare against.
      this.fileModifiedDateWhenCached = file.lastModified();
    } else {
      file = null;
    }
  }

  @Override
  protected InputStream getCacheFileInputStream() throws IOException {

    try {
      if (resourceURL == null) {
        return null;
      }

      // Attempt to read the underlying resource file
      return resourceURL.openStream();
    } catch (Exception e) {
      // Unable to read the resource: null the underlying URL so that
      // no further attempts are made.
      log.debug("Unable to load " + resourceURL);
      // Once a load fails, every later call returns null without retrying.
      resourceURL = null;
      return null;
    }
  }

  @Override
  public boolean isExpired() {
    // Check the file for changes; this item never reports itself as expired.
    clearMemoryIfExpired();
    // The item never reports expiry. A changed file only clears the in-memory copy.
    return false;
  }

  private void clearMemoryIfExpired() {
    // only check the file on disk after the timeout has passed
    if (isFileURL && (System.currentTimeMillis() - itemCacheTime) > 5000) {
      clearMemoryIfFileChanged();
      // The stored time is set 5000 ms ahead. The next check therefore needs more than 5000 ms
      // beyond that point, about 10 s after this check.
      itemCacheTime = System.currentTimeMillis() + 5000;
    }
  }

  private void clearMemoryIfFileChanged() {
    // if file date changed
    if (file.lastModified() != fileModifiedDateWhenCached) {
      // clear memory cache
      clearMemoryCache();
    }
  }

  @Override
  public long getLastModified() {
    // This returns the time of the last check, possibly set ahead, not the file's modification
    // date.
    return itemCacheTime;
  }
}
