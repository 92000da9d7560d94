package com.lorvoria.cache;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.collections.deferred.Deferred;
import com.lorvoria.collections.deferred.actions.FileActions;
import com.lorvoria.either.Option2;
import com.lorvoria.either.Unit;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.functional.core.Task;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.Calendar;
import java.util.Date;

/**
 * A cache entry for one piece of content. The raw bytes are kept in a temp file in the cache
 * directory, or nowhere if there is no directory. The converted object is held through a soft
 * reference and rebuilt from the file when that reference is cleared.
 */
public class CachedItem<T> implements Cacheable, Serializable {
   private static final transient Log log = LogFactory.getLog(CachedItem.class);

   private static final long serialVersionUID = 2250780452114807306L;

   /**
    * The converter that converts the cached data to the cached object.
    */
   private final ContentConverter<T> converter;

   /**
    * Cached data.
    */
   File fileCache;

   /**
    * Soft reference to the cached object in memory.
    */
   transient SoftReference<T> convertedObject;

   /**
    * Date that cache is to be expired. Null indicates never expire.
    */
   private Date expiryDate;

   /**
    * Hard reference to the parsed data. Used if the data was cached locally.
    */
   transient T hardReference;

   /**
    * Special value to indicate that a cached object should always be treated as expired.
    */
   static final transient Date EPOCH = new Date(0);

   /**
    * A null stream leaves the item empty. A null cacheDirectory converts the stream straight into
    * memory without writing a file.
    */
   CachedItem(final InputStream in, final ContentConverter<T> converter, final File cacheDirectory) throws IOException {
      this.converter = converter;

      // Note that when cache directory is not specified it defaults to
      // treating this item as if it were a local file cache
      // only to the point where the conversion takes place.
      if (in != null) {
         // Caching never throws out of the constructor. Any failure is handled by cacheFailed and
         // leaves an empty item.
         cacheData(in, cacheDirectory);
      }
   }

   /**
    * Used when cloning an item with a different converter.
    */
   private CachedItem(SoftReference<T> convertedObject, ContentConverter<T> newConverter, Date expiryDate,
                      File fileCache, T hardReference) {
      this.convertedObject = convertedObject;
      this.converter = newConverter;
      this.expiryDate = expiryDate;
      this.fileCache = fileCache;
      this.hardReference = hardReference;
   }

   private void cacheData(final InputStream in, final File cacheDirectory) {
      try {
         if (cacheDirectory == null) {
            setConvertedObjectData(in);
            // Without a file the object cannot be read back once the soft reference is cleared, so
            // a strong reference keeps it alive.
            hardReference = getObject();
         }
         else {
            // The directories are created before the temp file, so a missing cache folder is
            // rebuilt here.
            FileActions.makeDirectories(cacheDirectory).andThen(Deferred.of(new Task() {
               public void perform() {
                  try {
                     fileCache = File.createTempFile("cache", "", cacheDirectory);
                     // The only close of the file output stream here is the close of this wrapper
                     // in the finally below.
                     final CachingInputStream is =
                        new CachingInputStream(in, new BufferedOutputStream(new FileOutputStream(fileCache)));
                     try {
                        setConvertedObjectData(is);
                     }
                     finally {
                        try {
                           is.close();
                        }
                        catch (Exception e) {
                           throw new IOException("Unable to write cache file", e);
                        }
                     }
                  }
                  catch (IOException e) {
                     // Wrapped because Task.perform cannot throw IOException. The outer catch
                     // turns it into cacheFailed.
                     throw new RuntimeException(e);
                  }
               }
            })).get2();
         }
      }
      catch (OutOfMemoryError e) {
         cacheFailed(e);
      }
      catch (Exception e) {
         cacheFailed(e);
      }
      finally {
         try {
            // The caller's stream is closed on every path, including the in-memory path and
            // failures.
            in.close();
         }
         catch (IOException e) {
            // Consume, it could already be closed.
         }
      }
   }

   /**
    * After this, getObject returns null because there is neither a soft reference nor a file to
    * read.
    */
   private void cacheFailed(final Throwable e) {
      // Don't display any errors during caching, just cancel the cached
      // action.
      log.debug("Unable to cache object", e);
      if (hardReference != null) {
         hardReference = null;
      }
      if (fileCache != null) {
         fileCache.delete();
      }
      fileCache = null;
      convertedObject = null;
   }

   /**
    * How we get the usable object from the cache. This method checks to see if the object has been converted to its end
    * state in memory. If it is not cached to memory it retrieves it from disk cache.
    *
    * @return the read object for this cache item.
    */
   public T getObject() throws Exception {
      // Returns the object from the soft reference if it is still there. Otherwise it uses the hard
      // reference or rereads the cache file and re-wraps the result. It returns null when all are gone.
      T convertedObject = null;
      if (this.convertedObject != null) {
         convertedObject = this.convertedObject.get();
      }

      if (convertedObject == null) {
         convertedObject = hardReference != null ? hardReference : getConvertedObjectFromDisk();
         setConvertedObjectData(convertedObject);
      }

      return convertedObject;
   }

   protected void setConvertedObjectData(final InputStream in) throws IOException {
      T convertedObj = convertContent(in);
      setConvertedObjectData(convertedObj);
   }

   protected void setConvertedObjectData(final T convertedObj) {
      this.convertedObject = new SoftReference<T>(convertedObj);
   }

   /**
    * Returns null when there is no readable cache stream. The stream is always closed after
    * conversion.
    */
   protected T getConvertedObjectFromDisk() throws Exception {
      T convertedObj = null;
      final InputStream in = getCacheFileInputStream();
      if (in != null) {
         try {
            convertedObj = convertContent(in);
         }
         finally {
            in.close();
         }
      }
      return convertedObj;
   }

   /**
    * Returns null when no file was written, or when the file has been deleted since caching.
    */
   protected InputStream getCacheFileInputStream() throws Exception {
      final File cacheFile = fileCache;
      if (cacheFile == null) {
         return null;
      }

      return Deferred.of(new Supplier<InputStream>() {
         public InputStream get() {
            try {
               if (cacheFile.exists()) {
                  return new FileInputStream(cacheFile);
               }
               else {
                  return null;
               }
            }
            catch (FileNotFoundException e) {
               throw new RuntimeException(e);
            }
         }
      }).get2();
   }

   /**
    * The converter always receives a buffered stream.
    */
   private T convertContent(final InputStream in) throws IOException {
      return converter.convert(new BufferedInputStream(in));
   }

   /**
    * Drops the in-memory converted object so that it is read again from the cache on next access.
    */
   void clearMemoryCache() {
      // convertedObject may be unset. It is transient and is nulled by cacheFailed.
      if (convertedObject != null) {
         convertedObject.clear();
      }
   }

   public File getCacheFile() {
      return fileCache;
   }

   /**
    * Returns true when there is no file to delete. Otherwise it returns the result of deleting it.
    */
   boolean dispose() {
      if (fileCache == null) {
         return true;
      }
      return disposeP(fileCache).get2();
   }

   private Deferred<Boolean> disposeP(final File file) {
      // The file length and disposal message are only gathered when debug logging is enabled.
      return Deferred.choose(log.isDebugEnabled(), logCacheDisposal(file)).andThen(FileActions.delete(file));
   }

   private Deferred<Unit> logCacheDisposal(final File cacheFile) {
      return FileActions.length(cacheFile).consume(new Consumer<Option2<Long>>() {
         public void perform(final Option2<Long> length) {
            final Date ed = expiryDate;
            // Compared by identity, so only the shared EPOCH instance counts as a forced expiry
            // and omits the date from the log.
            final String expiryDate = ed == EPOCH ? "" : ("  Expiry date of cache: " + ed);
            final String size =
               length.mapOr(new Function<Long, String>() {public String apply(final Long length) {
                  return ". Size of file: " + length;
               }}, ". File does not exist");
            log.debug("Disposing of cached file: " + cacheFile + size + '.' + expiryDate);
         }
      });
   }

   void setExpiryDate(Date expiryDate) {
      this.expiryDate = expiryDate;
   }

   Date getExpiryDate() {
      return expiryDate;
   }

   /**
    * A null date never expires. EPOCH is always in the past, so it forces expiry. A date equal to
    * now is not yet expired.
    */
   public boolean isExpired() {
      if (expiryDate != null) {
         // Check the expiry date
         return Calendar.getInstance().getTime().after(expiryDate);
      }
      return false;
   }

   /**
    * Returns 0 when the item has no file.
    */
   public long getLastModified() {
      return fileCache == null ? 0 : FileActions.lastModified(fileCache).get2();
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

   protected ContentConverter<T> getConverter() {
      return converter;
   }

   /**
    * Items without a file are always valid. A file-backed item is valid only if its file exists
    * and is non-empty.
    */
   public boolean isDataValid() {
      return fileCache == null || fileHasData();
   }

   private boolean fileHasData() {
      return fileHasDataP(fileCache).get2();
   }
   
   private static Deferred<Boolean> fileHasDataP(final File f) {
      return deleteIfCachedBadlyP(f).andThen(FileActions.exists(f));
   }
   
   /**
    * A zero-length file is taken as a failed write and is deleted, so the exists check that
    * follows reports false.
    */
   private static Deferred<Unit> deleteIfCachedBadlyP(final File f) {
      return Deferred.of(new Task() {public final void perform() {
         if (f.exists() && f.length() == 0) {
            f.delete();
         }   
      }});
   }

   /**
    * A clone of the passed in <code>CachedItem</code> but with a new <code>FileConverter</code>.
    *
    * @param original the item to clone
    * @return a clone of the passed in item with a FileConverter set as the converter
    */
   static CachedItem<File> cloneAndResetConverter(final CachedItem<File> original) {
      // The clone shares the original's file and references. Disposing either one deletes the file
      // both use.
      return new CachedItem<File>(original.convertedObject, new FileConverter(), original.expiryDate, original.fileCache, original.hardReference);
   }
}
