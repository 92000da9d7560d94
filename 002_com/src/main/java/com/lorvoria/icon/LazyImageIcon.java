/*
 * Defers fetching an image from a URL until the icon is first queried or painted, then forwards
 * each ImageIcon operation to a delegate icon. Every overridden method calls ensureLoaded first,
 * which fetches the image once through a new CachingHttpManager and keeps the result in delegate
 * for later calls. When the fetch returns no image, a blank 16 by 16 image stands in, so the
 * delegate is non-null once ensureLoaded has run.
 */
package com.lorvoria.icon;

import com.lorvoria.editlive.java2.http.CachingHttpManager;
import com.lorvoria.editlive.util.core.NullChecks;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.net.URL;

import javax.accessibility.AccessibleContext;
import javax.swing.ImageIcon;

/**
 * A lazy loading image icon that fetches itself.
 */
public final class LazyImageIcon extends ImageIcon {
  private final URL url;
  /**
   * Null until the first ensureLoaded call; after that it holds the fetched image or the
   * placeholder, and setImage or setDescription change that delegate in place.
   */
  private ImageIcon delegate;

  private LazyImageIcon(URL url) {
    this.url = url;
  }

  /**
   * The constructor is private, so instances are only built here, after the url has gone through
   * NullChecks.checkNotNull.
   */
  public static ImageIcon create(URL url) {
    NullChecks.checkNotNull(url);
    return new LazyImageIcon(url);
  }

  public AccessibleContext getAccessibleContext() {
    ensureLoaded();
    return delegate.getAccessibleContext();
  }

  public String getDescription() {
    ensureLoaded();
    return delegate.getDescription();
  }

  public Image getImage() {
    ensureLoaded();
    return delegate.getImage();
  }

  public int getImageLoadStatus() {
    ensureLoaded();
    return delegate.getImageLoadStatus();
  }

  public ImageObserver getImageObserver() {
    ensureLoaded();
    return delegate.getImageObserver();
  }

  public void setDescription(String description) {
    ensureLoaded();
    delegate.setDescription(description);
  }

  public void setImage(Image image) {
    ensureLoaded();
    delegate.setImage(image);
  }

  public void setImageObserver(ImageObserver observer) {
    ensureLoaded();
    delegate.setImageObserver(observer);
  }

  public int getIconHeight() {
    if (url == null) return 16;

    ensureLoaded();
    return delegate.getIconHeight();
  }

  /**
   * Does the fetch at most once per instance; once delegate is set, later calls skip straight past
   * it.
   */
  private void ensureLoaded() {
    if (delegate == null) {
      CachingHttpManager httpManager = new CachingHttpManager();
      Image image = httpManager.getImage(url);
      if (image == null) {
        // A blank RGB image keeps the icon at 16 by 16 when getImage returns null, the same size
        // that getIconWidth and getIconHeight report for a null url.
        BufferedImage placeHolder = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        delegate = new ImageIcon(placeHolder);
      } else {
        delegate = new ImageIcon(image);
      }
    }
  }

  public int getIconWidth() {
    if (url == null) return 16;

    ensureLoaded();
    return delegate.getIconWidth();
  }

  public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
    ensureLoaded();
    delegate.paintIcon(c, g, x, y);
  }
}
