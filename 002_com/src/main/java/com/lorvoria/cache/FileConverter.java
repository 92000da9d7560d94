/*
 * Turns a content stream into a temporary file, or returns null when HttpUtils judges the stream
 * to be an HTML error page.
 */
package com.lorvoria.cache;

import com.lorvoria.editlive.java2.http.HttpUtils;
import com.lorvoria.io.StreamLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * A {@link com.lorvoria.cache.ContentConverter} that only returns a {@link File} from the {@link java.io.InputStream}.
 */
public class FileConverter implements ContentConverter<File>, LongIndex {
   private static final long serialVersionUID = -2349201782616739251L;

   /**
    * Empty, so any charset a caller sets has no effect on the result.
    */
   public void setCharset(String name) {
   }

   public File convert(InputStream in) throws IOException {
      if (HttpUtils.isHtmlErrorPage(in)) {
         return null;
      }
      else {
         return StreamLoader.toTempFile(in);
      }
   }
}
