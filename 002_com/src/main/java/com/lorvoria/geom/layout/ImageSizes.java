/*
 * Reads an image's width and height into an IntSize.
 */
package com.lorvoria.geom.layout;

import com.lorvoria.geom.IntSize;

import java.awt.Image;
import java.awt.image.ImageObserver;

public final class ImageSizes {

    public static IntSize getSize(Image img) {
        // The observer returns false to ask for no further updates, so a size not yet known comes
        // back as -1.
        ImageObserver observer = new ImageObserver() {
            public final boolean imageUpdate(Image image, int infoflags, int x, int y, int width, int height) {
                return false;
            }
        };
        return IntSize.of(img.getWidth(observer), img.getHeight(observer));
    }

}
