/*
 * Stand-in for the name-mangled image filter library's reflection filter (the image editor's
 * Reflection calls it): hands on to SwingX's ReflectionRenderer.
 */
package b.a.a.a;

import java.awt.image.BufferedImage;

import org.jdesktop.swingx.graphics.ReflectionRenderer;

public class b_2 {

    private final ReflectionRenderer renderer;

    /**
     * @param opacity the reflection's opacity, 0 to 1
     */
    public b_2(final float opacity) {
        renderer = new ReflectionRenderer(opacity);
    }

    /**
     * The image with its reflection below it.
     */
    public BufferedImage a(final BufferedImage image) {
        return renderer.appendReflection(image);
    }
}
