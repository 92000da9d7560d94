/*
 * Turns a content stream into a JarFile opened on a temporary copy of the stream, or returns null
 * when HttpUtils judges the stream to be an HTML error page.
 */
package com.lorvoria.cache;

import com.lorvoria.editlive.java2.http.HttpUtils;
import com.lorvoria.io.StreamLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarFile;

/**
 * A {@link com.lorvoria.cache.ContentConverter} that only returns a {@link JarFile} from the {@link java.io.InputStream}.
 */
public class JarFileConverter implements ContentConverter<JarFile>, LongIndex {
   private static final long serialVersionUID = -2349201782616739251L;

   /**
    * Empty, so the charset has no effect on how the jar is read.
    */
   public void setCharset(String name) {
   }

   public JarFile convert(InputStream in) throws IOException {
      if (HttpUtils.isHtmlErrorPage(in)) {
         return null;
      }
      else {
         return new JarFile(StreamLoader.toTempFile(in));
      }
   }
}
