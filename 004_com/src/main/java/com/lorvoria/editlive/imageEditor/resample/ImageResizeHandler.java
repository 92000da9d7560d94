package com.lorvoria.editlive.imageEditor.resample;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.imageEditor.cache.ImageCacheLookup;
import com.lorvoria.editlive.java2.editor.DocumentModifier;

import java.awt.Image;
import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JTextPane;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

public final class ImageResizeHandler implements EventListener {

  private static final Log log = LogFactory.getLog(ImageResizeHandler.class);
  private final JTextPane htmlPane;
  private final DocumentModifier modifier;
  private final ImageCacheLookup cacheLookup;
  private final ImageNameGenerator nameGenerator;
  /**
   * This set holds the URLs of the copies made, not of the originals.
   */
  private final Set<String> modImages = new HashSet<String>();

  public ImageResizeHandler(final JTextPane htmlPane, final DocumentModifier modifier, final ImageCacheLookup cacheLookup, final ImageNameGenerator nameGenerator) {
    this.htmlPane = htmlPane;
    this.modifier = modifier;
    this.cacheLookup = cacheLookup;
    this.nameGenerator = nameGenerator;
  }

  public void raiseEvent(final TextEvent event) {
    // 345: image resize event
    if(event.getActionCommand() == 345) {
      // The event's extra object must be the image Element; anything else throws
      // ClassCastException, which is not caught here.
      final Element image = (Element)event.getExtraObject();
      copyImageForModification(htmlPane, image);
    }
  }

  /**
   * Returns the set of images that have been copied for resampling so far.
   * These will not be copied again.
   *
   * @return The set of image URLs of resampled images.
   */
  public Set<String> getModifiedImages(){
    // This is the live set, not a copy, so callers see later additions and can change it.
    return modImages;
  }

  /**
   * <p>Copy the specified image from its source location into a new file in the
   * temporary directory, with a generated name and the same extension, and point
   * the image element at the copy.</p>
   *
   * <p>If there was an error copying the image to a new location, the original
   * image file is used.</p>
   *
   * @param container           The pane the image is shown in.
   * @param image               The image element to work with.
   */
  private void copyImageForModification(final JTextPane container, final Element image) {
    final String currentImgURL = (String) image.getAttributes().getAttribute(HTML.Attribute.SRC);
    try {
      final String newImageURL = getImageURL(container, currentImgURL);
      if (newImageURL != null) {
        final MutableAttributeSet add = new SimpleAttributeSet();
        add.addAttribute(HTML.Attribute.SRC, newImageURL);
        modifier.setElementAttributes(image, add, Collections.EMPTY_SET);
      }
    } catch (Exception e) {
      log.debug("Unable to copy image for resampling", e);
    }
  }

  private String getImageURL(final JTextPane container, final String currentImgURL)
      throws Exception
  {
    // An element whose src already points at a copy is not copied again. Original URLs are never
    // added, so an original is copied on every resize event.
    if (!modImages.contains(currentImgURL)) {

      // The cached image data is passed along so the copy holds the pixels already loaded. If it
      // is null, the generator writes nothing.
      final Image existingData = cacheLookup.getCachedImage(currentImgURL);
      final File newImage = nameGenerator.createTempImageWithRandomFilename(currentImgURL, existingData, container);
      final String newImageURL = newImage.toURI().toString();
      modImages.add(newImageURL);

      return newImageURL;
    }
    return null;
  }
}
