package com.lorvoria.editlive.java2.editor.mathml;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.image.TempImageWriter;
import com.lorvoria.editor.tasks.EditorDispatch;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.either.Option2;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

/**
 * Render MathML to an image subject to the license data given.
 */
public class MathImageRenderer {
    private static final Log log = LogFactory.getLog(MathImageRenderer.class);

    protected final String renderKey;

    /**
     * Set during each successful render. It holds only the descent of the most recent image and is
     * shared by all callers of this instance.
     */
    private int baseline;

    public MathImageRenderer(String renderKey) {
        this.renderKey = renderKey;
    }

    private static boolean hasGraphics(Component c) {
        Graphics g = c.getGraphics();
        if (g == null) {
            return false;
        }
        g.dispose();
        return true;
    }

    /**
     * Render a MathML string to an image
     * @param mathML       mathml source
     * @param targetWindow Component containing the current rendering window.
     * @param options      Set of options such as what default format to use.
     * @return a wrapped Image (none() on failure)
     */
    public final Option2<Image> render(String mathML, Component targetWindow, MathImageOptions options) {
        return renderImage(mathML, targetWindow, options.getPointSize(), options.getDpi(), options.getDefaultFormat());
    }


    private Option2<Image> renderImage(String mathML, final Component targetWindow, final int ptSize, final int dpi, final String defaultFormat) {
        log.debug("Retrieving mathml image");
        // Without graphics on the target window, for example when headless or not yet displayable,
        // this returns none without rendering.
        if (mathML == null ||
                targetWindow == null ||
                // Test for headless.
                !hasGraphics(targetWindow)) {
            return Option2.none();
        }

        // remove any ephoxids
        final String key = MathMlEditor.stripIds(mathML);

        // Rendering runs synchronously through EditorDispatch, so the caller blocks until an image
        // or none comes back.
        return EditorDispatch.<Option2<Image>>getSync(new Supplier<Option2<Image>>() {
            private Option2<Image> doRender(){
                try {
                    Object result = MathMlSupport.renderEquation(
                        key, renderKey, ptSize, dpi, defaultFormat);
                    Image i = MathMlSupport.renderImage(result);
                    baseline = MathMlSupport.getDescent(result);
                    return Option2.some(i);
                } catch (Exception ex) {
                    log.error("Exception while rendering MathML image.", ex);
                    return Option2.none();
                }
            }

            @Override public Option2<Image> get() {
                return doRender();
            }

        });
    }

    /**
     * Render a mathml string to a temp file.
     * @param mathML The mathml to render
     * @param targetWindow The window that the image will eventually fit in
     * @param options An options object containing key values to pass when retrieving the image
     * @return a file containing the image
     * @throws IOException From the image writer if a failure occurs.
     */
    public final File renderToFile(String mathML, Component targetWindow, MathImageOptions options)
            throws IOException {

        final int ptSize = options.getPointSize();
        final int dpi = options.getDpi();
        final String defaultFormat = options.getDefaultFormat();

        Option2<Image> imageHolder = renderImage(mathML, targetWindow, ptSize, dpi, defaultFormat);
        final Image outerImg = imageHolder.someOrDie();
        // The image is redrawn at its own size into a buffer with no alpha channel before being
        // written in the default format.
        BufferedImage bImg = new BufferedImage(outerImg.getWidth(targetWindow),
                outerImg.getHeight(targetWindow), BufferedImage.TYPE_INT_RGB);
        Graphics g = bImg.getGraphics();
        g.drawImage(outerImg, 0, 0, targetWindow);
        g.dispose();
        return TempImageWriter.writeTempFile(bImg, defaultFormat, "mathmlequation");
    }

    /**
     * Get the render baseline.
     * @return the baseline of the most recently rendered image
     */
    public final int getBaseline() { return baseline; }
}
