package com.lorvoria.cache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * A specialised CachedItem for dealing with resources loaded from the user's computer. It can be reset with a new
 * converter by calling translate().
 */
public class LocalFileCachedItem extends CachedItem<File> {
   private static final long serialVersionUID = 3577076491660557570L;

   /**
    * @param in        the stream to cache
    * @param converter the FileConverter
    * @param cacheDir  the cacheDirectory to use
    * @throws IOException - if something goes wrong
    */
   LocalFileCachedItem(final InputStream in, final ContentConverter<File> converter, final File cacheDir) throws IOException {
      // A null cacheDir keeps the stream's content in memory only.
      super(in, converter, cacheDir);
   }

   /**
    * @return a copy of this CachedItem with a new FileConverter.
    */
   public CachedItem<File> translate() {
      // The copy shares this item's file and references, but converts with a new FileConverter.
      return cloneAndResetConverter(this);
   }
}
