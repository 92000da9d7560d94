/*
 * URL-keyed cache contract covering its directory, temporary images, presence checks and data
 * lookup.
 */
package com.lorvoria.cache;

import java.awt.image.RenderedImage;
import java.io.File;
import java.net.URL;

public interface CacheManager {
  public File getCacheDir();

  public void addTemporaryImage(RenderedImage image, URL url);

  public boolean isCached(URL url);

  public Object getDataFromCache(URL url);
}
