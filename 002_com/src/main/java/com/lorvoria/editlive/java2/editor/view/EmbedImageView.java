/*
 * Supplies the image for an embedded iframe or object element. getImageURL prefers a URL parsed
 * from the element's data-lorvoria-thumbnail attribute and otherwise falls back to a bundled icon
 * chosen by tag. paintImage draws the loaded image centered within the allocated bounds, at the
 * size ImageSizes reports.
 */
package com.lorvoria.editlive.java2.editor.view;

import com.lorvoria.editlive.common.EditLiveUtils;
import com.lorvoria.editlive.graphics.GraphicsUtil;
import com.lorvoria.editlive.java2.editor.htmlparse.CustomTag;
import com.lorvoria.editlive.java2.editor.image.LorvoriaImageView;
import com.lorvoria.functional.function.Function;
import com.lorvoria.either.Option2;
import com.lorvoria.geom.IntRect;
import com.lorvoria.geom.IntSize;
import com.lorvoria.geom.layout.ImageSizes;
import com.lorvoria.geom.layout.RectCenter;
import com.lorvoria.net.ThumbnailUrls;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.net.URL;

import javax.swing.text.Element;

public class EmbedImageView extends LorvoriaImageView  {

  private static final URL IFRAME_IMAGE = EmbedImageView.class.getResource("/com/lorvoria/editlive/java2/editor/images/iframe_32.png");
  public static final URL OBJECT_IMAGE = EmbedImageView.class.getResource("/com/lorvoria/editlive/java2/editor/images/object_32.png");


  public EmbedImageView(Element element) {
    super(element);
  }

  /**
   * Field initializers run after super(element) returns, so checkIframe can already read the
   * element; the icon choice is fixed for the life of the view.
   */
  private final URL defaultImage = checkIframe();

  private static final Function<Object, Option2<URL>>
          thumbnailResolver = new Function<Object, Option2<URL>>() {

    @Override
    public Option2<URL> apply(final Object obj) {
      // A value that fails to parse yields an empty option rather than an exception.
      return ThumbnailUrls.parse(obj.toString()).toOption();
    }

  };

  @Override
  public URL getImageURL() {
    Option2<Object> thumbnailAttr = Option2.ofNullable(getElement().getAttributes().getAttribute("data-lorvoria-thumbnail"));
    Option2<URL> thumbnailURL = thumbnailAttr.bind(thumbnailResolver);

    // Both an absent attribute and an unparsable value end here with the tag-based icon.
    return thumbnailURL.orValue(defaultImage);
  }



  @Override
  protected void paintImage(Graphics g, Rectangle b, Image image, ImageObserver imageObserver) {
    final IntSize size = ImageSizes.getSize(image);

    GraphicsUtil.drawImageAt(g, image, RectCenter.centerWithin(
            IntRect.fromRectangle(b), size), getContainer());
  }


  public final URL checkIframe() {
    // Any tag other than IFRAME gets the object icon.
    return EditLiveUtils.tagOf(getElement()) == CustomTag.IFRAME ? IFRAME_IMAGE : OBJECT_IMAGE;
  }


}
