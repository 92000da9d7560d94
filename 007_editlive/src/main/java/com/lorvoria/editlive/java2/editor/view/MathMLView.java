/*
 * Draws an element as a picture of its MathML. The MathML text comes from the command handler's
 * data map, looked up by the element's ID attribute. updateImage renders that text with a
 * MathMLImageMaker into the image fields inherited from AltTextImageView, then asks the root view
 * to lay out again and repaints the container. When no image is produced, useMathMLFallback hands
 * drawing back to the superclass.
 */
package com.lorvoria.editlive.java2.editor.view;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.mathml.MathMLImageMaker;

import java.awt.Dimension;
import java.awt.Image;

import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

/**
 * An image view that renders MathML.
 */
public class MathMLView extends AltTextImageView {

    private String lastMathML = null;

    private MathMLImageMaker renderer = null;

    private Element element;

    private EditorCommandHandler commandHandler;

    /**
     * The handler is dereferenced at once, so it must not be null. Its resource manager goes to
     * the superclass, and getIdTag later reads its data map.
     */
    public MathMLView(Element elem, EditorCommandHandler theCommandHandler) {
        super(theCommandHandler.getResourceManager(), elem);
        element = elem;
        renderer = new MathMLImageMaker();
        commandHandler = theCommandHandler;
    }

    /**
     * Wraps the mapped data in angle brackets, so an entry "math" becomes "<math>". Returns null
     * when the element has no ID or the map holds no entry for it.
     */
    private String getIdTag() {
        // Make use of the ID in the view to find the
        // MathML data.
        Object id = getIdAttribute();

        if (id != null) {
            String data = (String) commandHandler.getDataMap().get(id);

            if (data != null) {
                return "<" + data + ">";
            }
        }

        return null;
    }

    private Object getIdAttribute() {
        return element.getAttributes().getAttribute(HTML.Attribute.ID);
    }

    /**
     * Renders the MathML of this element. If no image can be made, the
     * drawing of the superclass is used instead.
     */
    public void updateImage() {
        String mathML = getIdTag();

        if (lastMathML != null && lastMathML.equals(mathML)) {
            currentImage = image;
        } else {
            currentImage = null;
        }

        // loaded and loadFailed are reset before the new attempt, so flags left over from an
        // earlier render do not carry over.
        if (currentImage == null) {
            loaded = false;
            loadFailed = false;

            if (mathML != null) {
                // The anonymous Runnable is invoked directly with run(), so rendering happens
                // synchronously on the calling thread.
                new Runnable() {
                    private Object rendered;
                    public void run() {
                        rendered = renderImage();
                        applyImage();
                    }

                    public Object renderImage() {
                        // A null renderer yields a null image, which leads to the fallback in
                        // applyImage.
                        return renderer == null ?
                            null : renderer.createImage(mathML, getContainer());
                    }

                    public void applyImage() {
                        image = (Image) renderImage();

                        if (image == null) {
                            useMathMLFallback();
                        } else {
                            if (image != null) {
                                imageSize = new Dimension(
                                    image.getWidth(getContainer()),
                                    image.getHeight(getContainer()));

                                imageWidth = imageSize.width;
                                imageHeight = imageSize.height;
                            }

                            // Notify the root view that the preferred span
                            // has changed.
                            View parent = getParent();

                            // Walks up to the topmost view, the one whose parent is null, and
                            // calls preferenceChanged on it alone with both axes flagged. This
                            // makes the hierarchy take up the new image size.
                            while (parent != null) {
                                if (parent.getParent() == null) {
                                    parent.preferenceChanged(null, true, true);
                                }

                                parent = parent.getParent();
                            }

                            currentImage = image;
                            loaded = true;
                            loadFailed = currentImage == null;

                            // Repaints only when the view is attached to a container.
                            if (getContainer() != null) {
                                getContainer().repaint();
                            }

                            imageUpdated();
                        }
                    }
                }.run();
            }
        }
    }

    /**
     * Sets src to the fixed value "mathml" and reruns the superclass update, so the superclass's
     * own image handling draws the element.
     */
    public void useMathMLFallback() {
        src = "mathml";
        super.updateImage();
    }

    private Image image;
    private Dimension imageSize = new Dimension(0, 0);
}
