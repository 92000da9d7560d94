package com.lorvoria.collections.deferred.actions;

import com.lorvoria.collections.deferred.Deferred;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Supplier;

import java.io.File;

/**
 * A library of deferred actions over {@code java.io.File}.
 */
public final class FileActions {

  /**
   * check whether this file exists or not.
   *
   * @param file the file in question to check for existence
   * @return whether this file exists
   */
  public static Deferred<Boolean> exists(final File file) {
    // Each get() checks the file again, and the result is not kept.
    return Deferred.of(new Supplier<Boolean>() {
      public final Boolean get() {
        return file.exists();
      }
    });
  }

  /**
   * Create the directory named by this file, including any missing parent directories.
   *
   * @param file the directory location to recursively create
   * @return whether the operation was a success
   */
  public static Deferred<Boolean> makeDirectories(final File file) {
    return Deferred.of(new Supplier<Boolean>() {
      public final Boolean get() {
        // Returns false if the directory already exists or creation fails. Some parent directories
        // may be created even when it fails.
        return file.mkdirs();
      }
    });
  }

  /**
   * @param file the file to delete
   * @return whether the operation was a success.
   */
  public static Deferred<Boolean> delete(final File file) {
    return Deferred.of(new Supplier<Boolean>() {
      public final Boolean get() {
        // Returns false rather than throwing when the file is missing or cannot be deleted. A
        // non-empty directory is not deleted.
        return file.delete();
      }
    });
  }

  /**
   * Get the last modified date of a file.
   *
   * @param file the file to check
   * @return the last modified date for the file.
   */
  public static Deferred<Long> lastModified(final File file) {
    return Deferred.of(new Supplier<Long>() {
      public final Long get() {
        // Returns 0 when the file is missing or an I/O error occurs.
        return file.lastModified();
      }
    });
  }

  /**
   * Retrieve the length of the file in bytes.
   *
   * @param file the file to measure
   * @return the length in bytes if the file exists, otherwise none.
   */
  public static Deferred<Option2<Long>> length(final File file) {
    return Deferred.of(new FileLengthAction(file));
  }


}
