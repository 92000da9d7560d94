package com.lorvoria.cache;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Cached item for an image that is already held in memory.  The image is set directly as the
 * converted data instead of being read back from the cache file.
 */
public class ModifiedImageCachedItem extends LocalResourceCachedItem<Image> {
  private static final long serialVersionUID = -7459046891210181827L;

  /**
   * Creates a ModifiedImageCachedItem.
   *
   * @param url the source URL of the original un-changed image
   * @param modifiedImage the image to cache
   *
   * @throws IOException if an error occurs
   */
  public ModifiedImageCachedItem(Image modifiedImage, URL url) throws IOException {
    // The image is already in memory, so it is set directly below rather than read back from the
    // cache file.
    super(url, null, new ImageConverter());

    setConvertedObjectData(modifiedImage);
  }

  /**
   * Only marks the cache file for deletion when the VM exits, so it stays on disk until then.
   * Always returns true.
   */
  boolean dispose() {
    File cacheFile;
    if ((cacheFile = getCacheFile()) != null) {
      cacheFile.deleteOnExit();
    }
    return true;
  }
}
