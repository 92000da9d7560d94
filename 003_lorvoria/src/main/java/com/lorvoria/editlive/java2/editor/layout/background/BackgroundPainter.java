/*
 * Paints a view's CSS background. loadAttributes reads the colour, repeat mode, image reference,
 * padding, border and position from the view's attributes, and starts an asynchronous image fetch.
 * paint then fills a box with the colour and draws the image on top, either once or tiled. The
 * fetched image arrives through a callback that stores it and repaints the view's container, so
 * paint draws no image until that has happened.
 */
package com.lorvoria.editlive.java2.editor.layout.background;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.collections.immutable.ImmutableInsets;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.http.manager.image.HttpImageManager;
import com.lorvoria.editlive.http.manager.image.ImageCallback;
import com.lorvoria.editlive.java2.http.CachingHttpManager;
import com.lorvoria.editlive.java2.editor.css.BackgroundPosition;
import com.lorvoria.editlive.java2.editor.css.ColorAttributes;
import com.lorvoria.editlive.java2.editor.html.style.ViewAttributeSet;
import com.lorvoria.editlive.java2.editor.image.ImageWrapper;
import com.lorvoria.editlive.java2.editor.layout.box.BoxUtil;
import com.lorvoria.editlive.paint.PaintUtils;
import com.lorvoria.editlive.util.core.ResourceUrls;
import com.lorvoria.editlive.util.view.ViewUtils;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.lang.reflect.Field;
import java.net.URL;

import javax.swing.text.AttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

public class BackgroundPainter {
  private static final Log log = LogFactory.getLog(BackgroundPainter.class);

  /**
   * Constants from the nested CSS$Value class for the three non-default repeat modes, read by
   * reflection in the static block. The repeat attribute is compared against them by identity. If
   * the lookup throws, the error is logged and these fields are left null.
   */
  private static final Object noRepeatValue;
  private static final Object repeatXValue;
  private static final Object repeatYValue;

  static {
    Object noRepeat = null;
    Object repeatX = null;
    Object repeatY = null;

    try {
      Class[] classes = CSS.class.getDeclaredClasses();

      for (Class aClass : classes) {
        if ("javax.swing.text.html.CSS$Value".equals(aClass.getName())) {
          Field field;

          field = aClass.getDeclaredField("BACKGROUND_NO_REPEAT");
          field.setAccessible(true);
          noRepeat = field.get(null);

          field = aClass.getDeclaredField("BACKGROUND_REPEAT_X");
          field.setAccessible(true);
          repeatX = field.get(null);

          field = aClass.getDeclaredField("BACKGROUND_REPEAT_Y");
          field.setAccessible(true);
          repeatY = field.get(null);

          break;
        }
      }
    }
    catch (Exception e) {
      log.error("Failed to get background CSS attribute values.", e);
    }

    noRepeatValue = noRepeat;
    repeatXValue = repeatX;
    repeatYValue = repeatY;
  }

  private ImmutableInsets padding = ImmutableInsets.EMPTY;
  private ImmutableInsets border = ImmutableInsets.EMPTY;

  private BackgroundPosition position;

  private Color backgroundColor;
  private Object repeat;
  private URL imageUrl;
  private Image image;

  /**
   * Stops a second fetch from starting. imageLoading stays set while a request is outstanding, and
   * imageFailed stays set once a load returned no image, so later loadAttributes calls skip the
   * request.
   */
  private boolean imageLoading;
  private boolean imageFailed;

  private final View view;
  // Cleared once a wrapped background image has been loaded.
  private boolean ready = true;

  public BackgroundPainter(View view) {
    this.view = view;
  }

  /**
   * Must run before paint: until then the colour, image and position are null and both insets are
   * empty.
   */
  public final void loadAttributes() {
    AttributeSet attributes = view.getAttributes();

    try {
      backgroundColor = ColorAttributes.parseColor(attributes.getAttribute(CSS.Attribute.BACKGROUND_COLOR));

      View parentView = view.getParent();
      // Fall back to the parent view's background colour when none is set here.
      if (backgroundColor == null
              && ElementUtils.isATableCell(view.getElement())
              && parentView != null
              && parentView.getAttributes() != null) {
        AttributeSet parentAttributes = parentView.getAttributes();
        backgroundColor = ColorAttributes.parseColor(parentAttributes.getAttribute(CSS.Attribute.BACKGROUND_COLOR));
      }
    }
    catch (Exception e) {
      log.debug("An exception occurred while parsing the background color attribute.", e);
    }

    repeat = attributes.getAttribute(CSS.Attribute.BACKGROUND_REPEAT);

    Object icon = attributes.getAttribute(CSS.Attribute.BACKGROUND_IMAGE);
    String imageRef = icon == null ? null : icon.toString();

    if (imageRef != null && !ResourceUrls.getSkippedUrls().contains(imageRef)) {
      try {
        StyleSheet s = ((HTMLDocument)view.getDocument()).getStyleSheet();
        imageUrl = ResourceUrls.resolveUrl(s.getBase(), imageRef);
      }
      catch (Exception e) {
        log.debug("Failed to create background image url.", e);
      }
    }
    else {
      imageUrl = null;
      image = null;
    }

    if (imageUrl != null && !imageLoading && !imageFailed) {
      imageLoading = true;

      HttpImageManager httpImageManager = new CachingHttpManager();

      ImageCallback callback = new ImageCallback() {
        @Override
        public final void imageLoaded(Image img, boolean fromLocalResources) {
          imageLoading = false;

          if (img instanceof ImageWrapper) {
            ImageWrapper wrapper = (ImageWrapper)img;
            ready = false;
            image = wrapper.getImage();
          }
          else {
            image = img;
          }

          // A null result marks the load as failed, so loadAttributes will not request that image
          // again.
          imageFailed = image == null;

          // Repaint the container so the loaded background becomes visible.
          if (!imageFailed && view.getContainer() != null) {
            view.getContainer().repaint();
          }
        }
      };

      httpImageManager.getImageAsync(imageUrl, callback);
    }

    // Border insets are taken only for CONTENT elements; for other tags they keep their previous
    // value, which starts out empty.
    if (ElementUtils.getTag(view.getElement()) == HTML.Tag.CONTENT) {
      border = BoxUtil.computeInsets(attributes, view.getElement());
    }

    padding = BoxUtil.computeInsets(attributes);
    position = BackgroundPosition.parse(attributes.getAttribute(CSS.Attribute.BACKGROUND_POSITION));
  }

  public void paint(final Graphics g, final Shape allocation) {
    final Rectangle inner = ViewUtils.toRectangle(allocation);
    // The box is shrunk by the padding, then grown by the border. For example, a 100x50 allocation
    // at (0,0) with padding 5 and border 2 on every side gives heightAll 40, widthAll 90, and
    // bounds (3,3) sized 94x44.
    final int heightAll = inner.height - (padding.top + padding.bottom);
    final int widthAll = inner.width - (padding.left + padding.right);
    final Rectangle bounds = new Rectangle(
            inner.x + padding.left - border.left,
            inner.y + padding.top - border.top,
            widthAll + border.left + border.right,
            heightAll + border.top + border.bottom);

    if (backgroundColor != null) {
      PaintUtils.fillRect(g, bounds, backgroundColor);
    }

    final Container container = view.getContainer();
    if (image != null && container != null) {
      paintImage(g, bounds, container);
    }
  }

  private void paintImage(final Graphics g, final Rectangle bounds, final Container container) {
    // The caller's clip is saved, narrowed to the bounds so tiles cannot spill outside the box,
    // and restored at the end.
    final Rectangle clip = g.getClipBounds();
    // Image.getWidth and getHeight return -1 while the size is not yet known.
    final int imageWidth = image.getWidth(container);
    final int imageHeight = image.getHeight(container);

    g.clipRect(bounds.x, bounds.y, bounds.width, bounds.height);

    float anchorX;
    float anchorY;

    if (position == null) {
      anchorX = bounds.x;
      anchorY = bounds.y;
    }
    else {
      float positionX = position.getXValue();
      float positionY = position.getYValue();

      final int elementFontSizeInt = ((ViewAttributeSet)view.getAttributes()).getFontSizeInt();

      // Percent values are used as fractions, and the same fraction of the image size is
      // subtracted. With a bounds width of 200, an image width of 50 and a value of 0.5, anchorX
      // is bounds.x + 75, which centres the image.
      if (position.isXPercent()) {
        anchorX = bounds.x + bounds.width * positionX - imageWidth * positionX;
      }
      else if (position.isXEm()) {
        // Em offsets scale by the element's integer font size; for example, 2 with a font size of
        // 12 gives 24.
        anchorX = bounds.x + positionX * elementFontSizeInt;
      }
      else {
        anchorX = bounds.x + positionX;
      }

      if (position.isYPercent()) {
        anchorY = bounds.y + bounds.height * positionY - imageHeight * positionY;
      }
      else if (position.isYEm()) {
        anchorY = bounds.y + positionY * elementFontSizeInt;
      }
      else {
        anchorY = bounds.y + positionY;
      }
    }

    if (repeat == noRepeatValue) {
      // The image is skipped only when it lies wholly to one side of the caller's original clip. A
      // null clip means the image is always drawn.
      final boolean outsideClip = clip != null && (anchorX + imageWidth <= clip.x
              || anchorY + imageHeight <= clip.y || anchorX >= clip.x + clip.width || anchorY >= clip.y + clip.height);

      if (!outsideClip) {
        g.drawImage(image, (int)anchorX, (int)anchorY, imageWidth, imageHeight, null, view.getContainer());
      }
    }
    else if (imageWidth > 0 && imageHeight > 0) {
      float y2;
      float x2;

      // An end of anchorY + 1 lets the row loop draw only the tile at anchorY, giving one
      // horizontal band. The repeat-y branch does the same with x, giving one column. Any other
      // value tiles the whole bounds.
      if (repeat == repeatXValue) {
        x2 = bounds.x + bounds.width;
        y2 = anchorY + 1;
      }
      else if (repeat == repeatYValue) {
        x2 = anchorX + 1;
        y2 = bounds.y + bounds.height;
      }
      else {
        x2 = bounds.x + bounds.width;
        y2 = bounds.y + bounds.height;
      }

      for (float i = anchorX; i <= x2; i += imageWidth) {
        paintImageRow(g, bounds, imageWidth, imageHeight, i, anchorY, y2);
      }

      if (repeat != repeatYValue) {
        // Tiles go leftward until a tile's right edge would no longer reach bounds.x. With
        // bounds.x 0, anchorX 30 and width 20, tiles are drawn at 10 and -10, and -30 stops the
        // loop.
        for (float i = anchorX - imageWidth; i >= bounds.x - imageWidth + 1; i -= imageWidth) {
          paintImageRow(g, bounds, imageWidth, imageHeight, i, anchorY, y2);
        }
      }
    }

    g.setClip(clip);
  }

  private void paintImageRow(final Graphics g, final Rectangle bounds, final int imageWidth, final int imageHeight,
                             final float x, final float y1, final float y2) {
    for (float j = y1; j <= y2; j += imageHeight) {
      g.drawImage(image, (int)x, (int)j, imageWidth, imageHeight, null, view.getContainer());
    }

    // For repeat-x, upward tiles are skipped so only the anchor row is drawn. Otherwise the column
    // is filled upward in the same way as the leftward loop.
    if (repeat != repeatXValue) {
      for (float j = y1 - imageHeight; j >= bounds.y - imageHeight + 1; j -= imageHeight) {
        g.drawImage(image, (int)x, (int)j, imageWidth, imageHeight, null, view.getContainer());
      }
    }
  }

  public final boolean isReady() {
    return ready;
  }
}
