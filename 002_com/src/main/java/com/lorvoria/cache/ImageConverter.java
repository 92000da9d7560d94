/*
 * Turns a content stream into an AWT Image, returning null for a null stream, for content that
 * looks like HTML, or when decoding throws an exception. convert wraps the stream in a buffer,
 * sniffs it, then hands it to doRead, which tries ImageIO first and java.awt.Toolkit second. An
 * Error yields a message image built from two localized strings instead of null. The buffered
 * stream is closed on every path.
 */
package com.lorvoria.cache;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.http.HttpUtils;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.io.StreamLoader;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;

public class ImageConverter implements ContentConverter<Image> {
   private static final long serialVersionUID = -7160817736268601049L;
   private static final transient Log log = LogFactory.getLog(ImageConverter.class);

   public void setCharset(String name) {
   }

   /**
    * This converts an InputStream into an Image. 
    */
   public Image convert(final InputStream in) throws IOException {
      Image image = null;
      if (in != null) {
         final InputStream bin = new BufferedInputStream(in);
         try {
            try {
               if (HttpUtils.looksLikeHtml(bin)) {
                  // This return still runs the outer finally block, so the stream is closed on the
                  // HTML path too.
                  return null;
               }
               else {
                  image = doRead(bin);
               }
            }
            catch (final Exception e) {
               // Exceptions only get logged, leaving image null, so the caller receives null
               // rather than a thrown exception.
               log.error("Failed to create image from stream", e);
            }
            catch (final Error err) {
               // ImageIO or the toolkit may throw an Error; show a message image instead.
               log.debug("Error reading image", err);
               image = MessageImage.get_message_image(Languages.getString(1905), Languages.getString(1906));
            }
         }
         finally {
            try {
               bin.close();
            }
            catch (IOException e) {
               log.debug("Exception closing image input stream", e);
            }
         }
      }
      return image;
   }

   private static Image doRead(final InputStream in) throws IOException {
      // The whole stream is read into memory first so that the same bytes can be offered to
      // ImageIO and then, if it throws, to the Toolkit.
      final byte[] data = StreamLoader.readBytes(in);
      final ImageInputStream imageIn = ImageIO.createImageInputStream(new ByteArrayInputStream(data));

      try {
         return ImageIO.read(imageIn);
      }
      catch (IOException e) {
         log.debug("Error loading image with ImageIO. Falling back to java.awt.Toolkit");
         log.trace("ImageIO error", e);
         try {
            // Toolkit images decode asynchronously, so a bad image may not fail at this point.
            return Toolkit.getDefaultToolkit().createImage(data);
         }
         catch (Exception imageLoadError) {
            log.debug("Error loading image with java.awt.Toolkit");
            log.trace("Toolkit error", imageLoadError);
         }
      }
      // Reached only when ImageIO threw an IOException and the Toolkit fallback also threw.
      return null;
   }
}
