/*
 * An ImageIcon whose image is fetched from its URL only when first needed, then cached in a
 * delegate ImageIcon that the overridden ImageIcon methods forward to. checkDelegate performs the
 * one download; if it yields no image, a blank 16 by 16 image stands in, so the icon still has a
 * size and can paint.
 */
package com.lorvoria.uitoolkit.icon;

import com.lorvoria.editlive.java2.http.HttpManagerImpl;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.net.URL;

import javax.accessibility.AccessibleContext;
import javax.swing.ImageIcon;

class LazyImageIcon extends ImageIcon {
    private static final int DEFAULT_ICON_WIDTH = 16;
    private static final int DEFAULT_ICON_HEIGHT = 16;

    private final URL _url;
    /**
     * Null until checkDelegate first runs; within this class it is not replaced after that.
     */
    ImageIcon _delegate;

    private static final long serialVersionUID = 1326257541243218125L;

    public LazyImageIcon(URL url) {
        _url = url;
    }

    public URL getUrl() {
        return _url;
    }

    public AccessibleContext getAccessibleContext() {
        checkDelegate();
        return _delegate.getAccessibleContext();
    }

    public String getDescription() {
        checkDelegate();
        return _delegate.getDescription();
    }

    public Image getImage() {
        checkDelegate();
        return _delegate.getImage();
    }

    public int getImageLoadStatus() {
        checkDelegate();
        return _delegate.getImageLoadStatus();
    }

    public ImageObserver getImageObserver() {
        checkDelegate();
        return _delegate.getImageObserver();
    }

    public void setDescription(String description) {
        checkDelegate();
        _delegate.setDescription(description);
    }

    public void setImage(Image image) {
        checkDelegate();
        _delegate.setImage(image);
    }

    public void setImageObserver(ImageObserver imageObserver) {
        checkDelegate();
        _delegate.setImageObserver(imageObserver);
    }

    public int getIconHeight() {
        // Without a URL there is nothing to load, so report the default size.
        if (_url == null) {
            return DEFAULT_ICON_HEIGHT;
        }

        checkDelegate();
        return _delegate.getIconHeight();
    }

    void checkDelegate() {
        if (_delegate == null) {
            final Image downloadedImage = new HttpManagerImpl().getImage(_url);
            // A failed download is not retried: the blank fallback is cached like a real image, so
            // later size calls keep returning 16 by 16.
            _delegate = downloadedImage != null ? new ImageIcon(downloadedImage) :
                    new ImageIcon(new BufferedImage(DEFAULT_ICON_WIDTH, DEFAULT_ICON_HEIGHT, BufferedImage.TYPE_INT_RGB));
        }
    }

    public int getIconWidth() {
        // Without a URL there is nothing to load, so report the default size.
        if (_url == null) {
            return DEFAULT_ICON_WIDTH;
        }

        checkDelegate();
        return _delegate.getIconWidth();
    }

    /**
     * Loads the delegate first, so the first paint is what triggers the download when nothing
     * asked for the image or size earlier.
     */
    public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
        checkDelegate();
        _delegate.paintIcon(c, g, x, y);
    }
}
