package com.lorvoria.editlive.java2.editor.image;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.collections.util.MapUtils;
import com.lorvoria.editlive.common.EditLiveUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.caret.CaretState;
import com.lorvoria.editlive.java2.editor.attributes.map.MapAttributeSet;
import com.lorvoria.editlive.java2.editor.view.ViewWalker;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.functional.function.Function;
import com.lorvoria.strings.Strings;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

public final class ImageUtils {

  private static final Log LOG = LogFactory.getLog(ImageUtils.class);

  private ImageUtils() {
  }

  public static Element getSelectedImageElement(final JTextPane editorPane) {

    int start = editorPane.getSelectionStart();
    int end = editorPane.getSelectionEnd();

    if (end == start) {
      // nothing's selected
      return null;
    }

    // The pane's caret must be a CaretState; any other caret throws ClassCastException.
    final CaretState translatedCaret = (CaretState) editorPane.getCaret();
    Element currentElement = translatedCaret.getCaretElement();
    AttributeSet attributes = currentElement.getAttributes();

    // An image counts as selected when the selection covers exactly the img element.
    if (attributes.getAttribute(AttributeSet.NameAttribute) == HTML.Tag.IMG) {

      // check the current element is the img element we need
      int currentElementStartOffset = currentElement.getStartOffset();
      int currentElementEndOffset = currentElement.getEndOffset();

      // Since start < end here, this only passes when the selection runs exactly from the
      // element's start offset to its end offset.
      if ((start == currentElementStartOffset || start == currentElementEndOffset)
              && (end == currentElementStartOffset || end == currentElementEndOffset)) {
        return currentElement;
      }
    }
    return null;
  }

  public static void applyImageAttributes(Element elem, Map<Object, Object> attrsMap, DocumentModifier docModifier) {
    // WIDTH and HEIGHT are always removed, so they survive only when attrsMap supplies them again.
    // The two extra slots hold them.
    List<Object> attrsToRemove = new ArrayList<Object>(attrsMap.size() + 2);

    // always add WIDTH and HEIGHT
    attrsToRemove.add(HTML.Attribute.WIDTH);
    attrsToRemove.add(HTML.Attribute.HEIGHT);

    MutableAttributeSet attrsToSet = new MapAttributeSet();

    for (Map.Entry<Object, Object> entry : attrsMap.entrySet()) {
      Object attrKey = entry.getKey();
      Object attrVal = entry.getValue();

      // "blank" values are only removed, never set.
      if (!"blank".equals(attrVal)) {
        attrsToSet.addAttribute(attrKey, attrVal);
      }
      // Every key goes on the remove list, including keys that are also being set.
      attrsToRemove.add(attrKey);
    }

    docModifier.setElementAttributes(elem,
            attrsToSet, // attributes to set
            attrsToRemove // attributes to remove
    );
  }

  /**
   * @param width  The image's width
   * @param height The image's height
   * @param alpha  If {@link Transparency#TRANSLUCENT}, the returned BufferedImage's type is <code>TYPE_INT_ARGB</code>, otherwise <code>TYPE_INT_RGB</code>
   */
  public static BufferedImage createBufferedImage(int width, int height, int alpha) {
    // Any value other than TRANSLUCENT, including BITMASK, gives an image without alpha.
    return new BufferedImage(width, height, alpha == Transparency.TRANSLUCENT ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
  }

  /**
   * @return true iff <code>imageFormat</code> is gif, jpeg, jpg, tiff, png or bmp, ignoring case.
   * @param imageFormat - may be null.
   */
  public static boolean isSupportedImageFormat(String imageFormat) {
    if (imageFormat != null) {
      imageFormat = imageFormat.toLowerCase();
      return "gif".equals(imageFormat)
          || "jpeg".equals(imageFormat)
          || "jpg".equals(imageFormat)
          || "tiff".equals(imageFormat)
          || "png".equals(imageFormat)
          || "bmp".equals(imageFormat);
    }
    return false;
  }


  /**
   *
   * @param pane The editor pane from which to find the images.
   * @param attributesToTags Set of tags which editor pane images should be loaded from.
   * @return a map of image source to a list of image elements found in that source.
   */
  public static Map<String, Collection<Element>> findImageElements(EditorPane pane, Map<HTML.Tag, HTML.Attribute> attributesToTags) {

    Function<Object, Boolean> filterFunction = new Function<Object, Boolean>() {
      @Override
      public final Boolean apply(Object o) {
        View view = (View) o;
        if (view instanceof Validatable) {
          AttributeSet attributes = view.getElement().getAttributes();
          HTML.Tag tag = EditLiveUtils.getTag(attributes);
          String source = getImageSource(attributes, attributesToTags.get(tag));
          return ((Validatable) view).valid() && source != null;
        } else {
          return false;
        }
      }
    };

    // Filled by the consumer during the walk. Keys are file: sources only.
    final Map<String, Collection<Element>> imagesBySource = new HashMap<String, Collection<Element>>();
    Consumer<Object> consumeFunction = new Consumer<Object>() {
      @Override
      public final void perform(Object o) {
        Element element = (Element) o;
        HTML.Tag elementTag = EditLiveUtils.getElementTag(element);
        String imageSrc = getImageSource(element.getAttributes(), attributesToTags.get(elementTag));
        MapUtils.addToMultiMap(imageSrc, element, imagesBySource);
      }
    };
    // Walks the view tree, so only elements with a valid Validatable view are found. The Document
    // overload below visits every element instead.
    ViewWalker.walk(pane.getUI().getRootView(pane),
            filterFunction,
            consumeFunction);

    return imagesBySource;
  }

  /**
   *
   * @param document - The document from which to find images
   * @param attributesToTags - Find list of tags which reference images and the corresponding attributes in which those
   * {@link javax.swing.text.html.HTML.Tag}s reference the source
   * @return a map of the image source -to- a list of image elements found in that source
   */
  public static Map<String, Collection<Element>> findImageElements(Document document, Map<HTML.Tag, HTML.Attribute> attributesToTags){
    Map<String, Collection<Element>> sourceToElements = new HashMap<String, Collection<Element>>();

    // Visits every element depth-first, whether or not it has a view.
    ElementIterator elementIterator = new ElementIterator(document);

    Element element = elementIterator.next();
    while (element != null) {
      AttributeSet attributes = element.getAttributes();
      HTML.Tag tag = EditLiveUtils.getTag(attributes);
      if (attributesToTags.containsKey(tag)) {
        String source = getImageSource(attributes, attributesToTags.get(tag));
        if(source != null) MapUtils.addToMultiMap(source, element, sourceToElements);
      }
      element = elementIterator.next();
    }

    return sourceToElements;
  }

  static String getImageSource(AttributeSet attributes, HTML.Attribute referenceAttribute /*this attribute will be used to retrieve the value (img src source)*/) {
    // Only values starting with "file:", in any case, count. Other schemes and relative paths give
    // null and are never collected. A non-String value throws ClassCastException.
    if (attributes.isDefined(referenceAttribute)) {
      String source = (String) attributes.getAttribute(referenceAttribute);
      if (source != null && source.toLowerCase().startsWith("file:")) {
        return source;
      }
    }
    return null;
  }

  /**
   * Waits for the image to load.
   * @param image The image for which we are waiting to load.
   * @return The media tracker used to wait for the image, or null if <code>image</code> is null.
   *
   */
  public static MediaTracker waitForImage(Image image) {
    MediaTracker mediaTracker = null;
    if (image != null) {
      // MediaTracker needs a Component; an empty one is enough since it is never shown.
      Component comp = new Component() {
      };
      mediaTracker = new MediaTracker(comp);
      mediaTracker.addImage(image, 0);

      try {
        // Blocks the calling thread until the image finishes loading, is aborted or fails. An
        // interrupt logs, restores the interrupt flag and returns early. The returned tracker can
        // be queried for the status of ID 0.
        mediaTracker.waitForID(0);
      } catch (InterruptedException e) {
        LOG.error("Error while waiting for image to load", e);
        Thread.currentThread().interrupt();
      }
    }
    return mediaTracker;
  }

  /**
   * @param format - The image format
   * @return 1 if the <code>format</code> is blank, jpg or jpeg, otherwise 3.
   */
  public static int getChannelCount(String format) {
    // Blank formats and jpg/jpeg (trimmed, any case) give 1; every other format gives 3. For
    // example " JPG " gives 1 and "png" gives 3.
    if (!Strings.isBlank(format)) {
      format = format.trim();
      boolean isJpeg = "jpg".equalsIgnoreCase(format) || "jpeg".equalsIgnoreCase(format);
      if (!isJpeg) return 3;
    }
    return 1;
  }

  /**
   * @param image - The image
   * @param format - The image format
   * @return true if the <code>image</code> requires the user to paint in an opaque background when saving the image.
   */
  public static boolean needsOpaqueBackground(Image image, String format) {
    if (!(image instanceof BufferedImage)) return false;
    // A blank format needs a background before the color model is even checked.
    if (Strings.isBlank(format)) return true;
    BufferedImage bufferedImage = (BufferedImage) image;
    ColorModel model = bufferedImage.getColorModel();
    boolean opaque = model.getTransparency() == Transparency.OPAQUE; // the image does not have an alpha channel, or its alpha channel has a constant value.
    // Opaque images never need a background. Translucent images always need one for jpg/jpeg,
    // which cannot store alpha. Other formats need one unless the alpha is premultiplied. For
    // example, a non-premultiplied ARGB image gives true for both "png" and "jpg".
    if (opaque) return false;
    if (getChannelCount(format) == 1) return true;
    if (!bufferedImage.isAlphaPremultiplied()) return true;
    return false;
  }

  /**
   * Converts an image to a byte array in a requested format.
   *
   * @param encodingImage - The image
   * @param imageFormat - The image format
   * @return a encoded version of <code>encodingImage</code> saved in imageFormat.
   *
   * @throws RuntimeException if an {@link IOException} is thrown.
   */
  public static byte[] encodeImage(RenderedImage encodingImage, String imageFormat) {
    ByteArrayOutputStream imageByteArrayOutputStream = new ByteArrayOutputStream();
    try {
      // ImageIO.write returns false when no writer handles the format. That result is ignored, so
      // an unknown format yields an empty array.
      ImageIO.write(encodingImage, imageFormat, imageByteArrayOutputStream);
    } catch (IOException e) {
      // IOException surfaces unchecked, so callers need no throws clause.
      throw new RuntimeException(e);
    }

    return imageByteArrayOutputStream.toByteArray();
  }
}
