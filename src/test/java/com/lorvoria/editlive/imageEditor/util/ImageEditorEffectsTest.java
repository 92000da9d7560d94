/*
 * Runs ImageEditorEffects on images in a live editor. The cases are an image whose file cannot be
 * loaded, one with a short file name, and one drawn larger than its pixels. Each test selects the
 * image element by its src, builds the effects object from the bean's managers, and runs the
 * operation on the Swing event thread. It then reads the outcome from the editor's HTML body; the
 * crop test also loads the new image file to check its pixel size.
 */
package com.lorvoria.editlive.imageEditor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.EditorWindow;
import com.lorvoria.editlive.imageEditor.crop.CropTracker;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

import org.junit.Rule;
import org.junit.Test;

/**
 * The image editor's buttons on the selected image.
 */
public class ImageEditorEffectsTest {

    /**
     * A file URI under a folder this code never creates, so the image cannot be loaded.
     */
    private static final String MISSING = new File("target/no-such-folder/missing.png").toURI().toString();
    /** A name of one letter, underscore and digit, which leaves too short a prefix for a temp file. */
    private static final String SHORT_NAME = image("target/edited-images/a_1.png");
    /** Shown at twice its 40 x 20 pixels by its style. */
    private static final String SCALED = image("target/edited-images/scaled.png");

    /**
     * One paragraph with three images: the missing one sized by HTML width and height, the
     * short-named one, and the scaled one sized by CSS. The static fields have already written the
     * two real files before the rule is built.
     */
    @Rule
    public final EditorWindow window = new EditorWindow("<html><body><p>x <img src=\"" + MISSING
            + "\" width=\"40\" height=\"20\"> <img src=\"" + SHORT_NAME + "\"> <img src=\"" + SCALED
            + "\" style=\"width: 80px; height: 40px\"></p></body></html>");

    @Test
    public void anImageThatCannotBeLoadedIsLeftAsItIs() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ELJBean bean = select(MISSING);
                // Afterwards the body must still name missing.png, meaning the element was left
                // alone.
                effects(bean).rotate(0);
            }
        });
        String body = window.body();
        assertTrue(body, body.contains("missing.png"));
    }

    @Test
    public void anImageWithAShortNameIsRotated() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ELJBean bean = select(SHORT_NAME);
                effects(bean).rotate(1);
            }
        });
        String body = window.body();
        // After the rotation the src no longer names a_1.png, so the element now points at a
        // different file.
        assertFalse(body, body.contains("a_1.png"));
    }

    @Test
    public void aScaledImageIsCroppedInItsOwnPixels() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ELJBean bean = select(SCALED);
                // The tracker takes the currently selected image from the pane before crop uses
                // it.
                CropTracker tracker = new CropTracker(bean.getHTMLPane(), bean.getViewManager(), bean.getImageManager());
                tracker.updateSelectedImage();
                effects(bean).crop(tracker);
            }
        });
        String body = window.body();
        // The cropped image's src contains scaled_. Its URL is the text between the quotes on
        // either side of that spot, found with lastIndexOf and indexOf from name.
        int name = body.indexOf("scaled_");
        // The edited image is written in the background, so the test waits for those writers
        // before reading the file.
        BackgroundImageWriter.waitForImageWriters();
        BufferedImage cropped = ImageIO.read(new URL(body.substring(body.lastIndexOf('"', name) + 1, body.indexOf('"', name))));
        // the middle two thirds of the 80 x 40 on screen are the middle 27 x 14 of the 40 x 20 pixels
        assertEquals(27, cropped.getWidth());
        assertEquals(14, cropped.getHeight());
    }

    /** Selects the image with that src in the editor. */
    private ELJBean select(String src) {
        ELJBean bean = window.bean;
        JEditorPane pane = bean.getEditorPane();
        Element image = image(pane.getDocument().getDefaultRootElement(), src);
        // Putting the caret one past the image's start and moving it back to the start selects the
        // one-character image element.
        pane.setCaretPosition(image.getStartOffset() + 1);
        pane.moveCaretPosition(image.getStartOffset());
        return bean;
    }

    private static ImageEditorEffects effects(ELJBean bean) {
        return new ImageEditorEffects(bean.getEditorPane(), bean.getDocumentModifier(), bean.getDocumentManager(),
                bean.getImageManager(), bean.getCacheManager(), bean.getVersionManager());
    }

    /**
     * Writes a black 40 x 20 PNG at path, creating its folders, and returns the file URI used as
     * src. For the static fields, a write failure throws the AssertionError during class
     * initialisation.
     */
    private static String image(String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try {
            ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", file);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return file.toURI().toString();
    }

    /**
     * Depth-first search of the element tree for an IMG whose SRC attribute equals src. It returns
     * the first match, or null when there is none.
     */
    private static Element image(Element e, String src) {
        if (e.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.IMG
                && src.equals(e.getAttributes().getAttribute(HTML.Attribute.SRC))) {
            return e;
        }
        for (int i = 0; i < e.getElementCount(); i++) {
            Element found = image(e.getElement(i), src);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
