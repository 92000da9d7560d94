package com.lorvoria.cache;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.Calendar;
import java.util.Date;

/**
 * A cached item contains a disk and/or memory image of an object.
 *
 */
public class CachedItem implements Serializable {
  private static final Log log = LogFactory.getLog(CachedItem.class);

  /** Used to "expire" an object.  Expiry date that is less than or equals this
   * always expired, unless it is null. */
  static final transient Date EPOCH = new Date(0);
  /**
   * Changing this makes existing index files fail to deserialize, and loadIndex then disposes the
   * whole cache.
   */
  static final long serialVersionUID = 1128684165L;

  final private ContentConverter converter;

  // this lives inside an object cache, and as such, is likely to be GCed at
  // any moment, so we keep around a soft reference to the converted version
  // just to save a bit of time on setting up the data
  transient SoftReference<Object> convertedObject;
  /* If the cached object is not heavy we save its object (deserialized) instance
   * in order to avoid expensive object instance recreation.
   */
  transient Object hardReference;
  File fileCache;
  private Date expiryDate;

  /**
   * Create a CachedObject
   * @param dataStream the stream to get the data from
   * @param converter The ContentConverter to be used on the data inputstream
   * @param cacheDirectory  if null, no disk cache will be created, memory cache only - if not null, disk and memory cache is used
   * @throws IOException if the stream cannot be read from or written to
   */
  CachedItem(InputStream dataStream, ContentConverter converter, File cacheDirectory) throws IOException {
    this.converter = converter;

    if (dataStream != null) cacheData(dataStream, cacheDirectory);
  }

  /* Caches the stream to a file in cacheDirectory, or keeps the converted
   * object in hardReference if cacheDirectory is null.
   */
  private void cacheData(InputStream dataStream, File cacheDirectory) throws IOException {
    try {
      try {
        if (cacheDirectory == null) {
          setConvertedObjectData(dataStream);
          // With no cache directory there is no file to convert from again, so a strong reference
          // keeps the object alive.
          hardReference = getObject();
        } else {
          if (!cacheDirectory.exists()) cacheDirectory.mkdirs();
          // each cached item will have its own file in the cache directory
          fileCache = File.createTempFile("cache", "", cacheDirectory);

          CachingInputStream cachingStream = new CachingInputStream(
              dataStream,
              new BufferedOutputStream(new FileOutputStream(fileCache)));
          try {
            setConvertedObjectData(cachingStream);
          }
          finally {
            // Closed in finally so the cache file stream is closed even when conversion fails.
            cachingStream.close();
          }
        }
      }
      catch (OutOfMemoryError e) {
        log.debug("Unable to cache object", e);
        // After running out of memory the item is left with no file and no object.
        hardReference = null;
        fileCache = null;
        convertedObject = null;
      }
    }
    finally {
      try {
        // The caller's stream is always closed here, and close errors are ignored.
        dataStream.close();
      } catch (IOException e) {
      }
    }
  }

  public Object getObject()  throws IOException {
    Object object = null;

    if (convertedObject != null) object = convertedObject.get();

    if (object == null) {
      // Uses the hard reference, or reconverts from disk when the soft reference was cleared or
      // never set. This gives null when there is neither, and the null is stored.
      object = hardReference != null ? hardReference : getConvertedObjectFromDisk();
      setConvertedObjectData(object);
    }

    return object;
  }

  protected void setConvertedObjectData(InputStream dataStream) throws IOException {
    Object convertedObject = convertContent(dataStream);
    setConvertedObjectData(convertedObject);
  }

  /**
   * Sets the converted object of this class to the supplied converted object.
   *
   * @param convertedObject The object that is the result of the conversion
   * specified by the cached item.
   */
  protected void setConvertedObjectData(Object convertedObject) {
    // this may well be null, and that is fine, don't bother dealing with storing anything...
    this.convertedObject = new SoftReference<>(convertedObject);
  }

  protected Object getConvertedObjectFromDisk() throws IOException {
    Object convertedObject = null;
    InputStream cacheInputStream = getCacheFileInputStream();
    if (cacheInputStream != null) {
      try {
        convertedObject = convertContent(cacheInputStream);
      }
      finally {
        cacheInputStream.close();
      }
    }
    return convertedObject;
  }

  protected InputStream getCacheFileInputStream() throws IOException {
    InputStream cacheData = null;
    File cacheFile = getCacheFile();
    if (cacheFile != null && cacheFile.exists()) {
       cacheData = new FileInputStream(cacheFile);
    }
    return cacheData;
  }

  private Object convertContent(InputStream is) throws IOException {
    // A null converter throws here; loadIndex skips such items when reading an index.
    return converter.convert(new BufferedInputStream(is));
  }

  void clearMemoryCache() {
    if (convertedObject != null) {
      convertedObject.clear();
    }
  }

  /**
   * Returns the data file of the CachedItem.
   * @return The data file for the CachedItem, or <code>null</code> if there is none.
   */
  public File getCacheFile() {
    return fileCache;
  }

  boolean dispose() {
    final File cacheFile = getCacheFile();
    if (cacheFile != null) {
      if (log.isDebugEnabled()) {
	      String dateMessage = "";
	      Date expiryDate = getExpiryDate();
				if (expiryDate != EPOCH) {
	        dateMessage = "  Expiry date of cache: " + expiryDate;
				}
        String cacheFileMessage = cacheFile.exists() ? ". Size of file: " + cacheFile.length() : ". File does not exist";

	      log.debug("Disposing of cached file: " + cacheFile + cacheFileMessage + '.' + dateMessage);
      }
      // False only when an existing file cannot be deleted; true when there is no file.
      return cacheFile.delete();
    }
    return true;
  }

  void setExpiryDate(Date expiryDate) {
    this.expiryDate = expiryDate;
  }

  Date getExpiryDate() {
    return expiryDate;
  }

  public boolean isExpired() {
    if (expiryDate != null) {
      Date now = Calendar.getInstance().getTime();
      // A null date never expires. A date equal to now is not yet expired.
      return now.after(expiryDate);
    }
    return false;
  }

  public long getLastModified() {
    if (fileCache != null) {
      return fileCache.lastModified();
    } else {
      // no file representation
      return 0L;
    }
  }

  public String toString() {
    return "File: " + fileCache + " Expires: " + expiryDate;
  }

  protected void clearHardReference() {
    hardReference = null;
  }

  protected boolean hasConverter() {
    return converter != null;
  }

  public boolean isDataValid() {
    // if we dont have a cache file its valid, i guess
    if (fileCache == null) {
      return true;
    }

    return fileHasData();
  }

  private boolean fileHasData() {
    if (!fileCache.exists()) {
      return false;
    }

    // if file has a length of 0, blow it away
    if (fileCache.length() == 0) {
      // A zero-length file is deleted, so this reports false and later reads find no cache file.
      fileCache.delete();
    }
    return fileCache.exists();
  }

}
