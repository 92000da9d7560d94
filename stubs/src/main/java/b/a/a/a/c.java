/*
 * Stand-in for the name-mangled image filter library's drop-shadow filter (the image editor's
 * DropShadow calls it): hands on to SwingX's ShadowRenderer with its default size, opacity and
 * colour.
 */
package b.a.a.a;

import java.awt.image.BufferedImage;

import org.jdesktop.swingx.graphics.ShadowRenderer;

public class c {

    private final ShadowRenderer renderer = new ShadowRenderer();

    /**
     * The shadow of the image's opaque parts, on a canvas larger than the image by the shadow's
     * size on each side; the caller draws the image over it.
     */
    public BufferedImage a(final BufferedImage image) {
        return renderer.createShadow(image);
    }
}
