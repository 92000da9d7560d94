/*
 * Wraps another Image and forwards each method it overrides (width, height, source, graphics and
 * property lookup) unchanged to that image. Callers see the wrapped image's values while holding a
 * distinct object, and getImage hands back the wrapped instance itself.
 */
package com.lorvoria.editlive.java2.editor.image;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;

public final class DelegatingImage extends Image {
    private final Image image;

    public DelegatingImage(Image image) {
        this.image = image;
    }

    public final Image getImage() {
        return image;
    }

    public final int getWidth(ImageObserver observer) {
        return image.getWidth(observer);
    }

    public final int getHeight(ImageObserver observer) {
        return image.getHeight(observer);
    }

    public final ImageProducer getSource() {
        return image.getSource();
    }

    public final Graphics getGraphics() {
        return image.getGraphics();
    }

    public final Object getProperty(String s, ImageObserver imageobserver) {
        return image.getProperty(s, imageobserver);
    }

}
