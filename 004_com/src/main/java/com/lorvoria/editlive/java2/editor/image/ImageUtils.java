package com.lorvoria.editlive.java2.editor.image;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.http.HttpUtils;
import com.lorvoria.editlive.util.core.MapUtils;
import com.lorvoria.editlive.util.core.StringUtils;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.editlive.util.gui.UIUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTML.Attribute;

public class ImageUtils {
    private static final Log log = LogFactory.getLog(ImageUtils.class);

    private static final AttributeSetFactory asf = new DefaultAttributeSetFactory(); 

    private ImageUtils() {
    }

    /**
     * Returns true if the image is a EditLive! custom tag
     */
    public static boolean isCustomTag(Element el) {
        AttributeSet img = el.getAttributes();
        Object idObj = img.getAttribute(HTML.Attribute.ID);
        if (idObj != null) {
            // Prefixes are matched ignoring case.
            String id = idObj.toString().toLowerCase();
            if (id.startsWith("elcustomtag") ||
                id.startsWith("eljavascripttag") ||
                id.startsWith("elbookmark")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the contents of an image and knows what to do with a multiple selection
     */
    public static Element getImageElement(JTextPane htmlPane) {
        int selStart = htmlPane.getSelectionStart();
        int selEnd = htmlPane.getSelectionEnd();
        // A bare caret never counts as an image selection.
        if (selEnd == selStart) {
            return null;
        }
        ECaret caret = (ECaret) htmlPane.getCaret();

        Element imgElement = caret.getDotElement();
        AttributeSet attSet = imgElement.getAttributes();
        if (attSet.getAttribute(AttributeSet.NameAttribute) == HTML.Tag.IMG) {
            int imgStart = imgElement.getStartOffset();
            int imgEnd = imgElement.getEndOffset();
            // The image counts as selected only when both selection ends sit on its start or end
            // offset.
            if ((selStart == imgStart || selStart == imgEnd) &&
                (selEnd == imgStart || selEnd == imgEnd)) {
                // its a valid image selection.
                return imgElement;
            }


        }
        return null;
    }

    /**
     * apply the new settings from the map
     * @param imgEl the image element to alter
     * @param newSettings The settings change the image element with
     * @param documentModifier thedocument modifier used to set the element attributes
     */ 
    public static void applyImageProperties(javax.swing.text.Element imgEl,
                                                   java.util.Map newSettings,
                                                   DocumentModifier documentModifier) {
        // Two extra slots hold width and height.
        List remove = new ArrayList(newSettings.size() + 2);

        // Width and height are always removed, so the size is dropped unless the settings supply
        // it again.
        remove.add(HTML.Attribute.WIDTH);
        remove.add(HTML.Attribute.HEIGHT);
        MutableAttributeSet newAttrs = asf.ordered();
        final Iterator iterator = newSettings.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry e = (Map.Entry) iterator.next();
            Object val = e.getValue();
            // Every key is listed for removal, but only non-"blank" values are added back. A
            // "blank" value therefore clears its attribute.
            if (!"blank".equals(val)) {
                newAttrs.addAttribute(e.getKey(), val);
            }
            remove.add(e.getKey());
        }
        documentModifier.setElementAttributes(imgEl, newAttrs, remove);
    }

    public static BufferedImage createBufferedImage(Image image, final Container container) {
        BufferedImage bufImage;
        if (image == null) {
            bufImage = null;
        } else if (image instanceof BufferedImage) {
            bufImage = (BufferedImage) image;
        }
        else {
            // The size must already be known, since Image reports -1 for a dimension not yet
            // loaded.
            int width = image.getWidth(container);
            int height = image.getHeight(container);
            bufImage = createNewImage(container, width, height, Transparency.TRANSLUCENT);
            final ImageObserver repainter = new ImageObserver() {
                public boolean imageUpdate(java.awt.Image img, int infoflags, int x, int y, int width, int height) {
                    // Returning false once a full image or frame has been drawn ends
                    // notifications; partial updates return true to keep waiting.
                    final boolean bitsLeft = (infoflags & (ALLBITS | FRAMEBITS)) != 0;
                    if (bitsLeft) {
                        // Redrawn with no observer, so this draw does not register the callback
                        // again.
                        doDrawImage(bufImage, image, width, height, null);
                        container.repaint();
                    }
                    return  !bitsLeft;
                }
            };
            // The first draw may show only what has loaded; the observer completes it later.
            doDrawImage(bufImage, image, width, height, repainter);
        }
        return bufImage;
    }

    private static void doDrawImage(BufferedImage updateBuf, Image image, int width, int height, ImageObserver repainter) {
        Graphics2D g = updateBuf.createGraphics();
        g.drawImage(image, 0, 0, width, height, null, repainter);
        g.dispose();
    }

    /**
     * create a new image that is compatible with the given component
     * @param component the component to create the source optimized image for 
     * @return the image
     */
    public static BufferedImage createNewImage(Component component, int width, int height, int transparency) {
        // Falls back to the default screen configuration in testing mode or when there is no
        // component.
        GraphicsConfiguration graphicsConfiguration =
            UIUtils.testingMode || (component == null) ?
            GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration() :
            component.getGraphicsConfiguration();
        return graphicsConfiguration.createCompatibleImage(width, height, transparency);
    }

    public static Image createImage(final InputStream data) throws IOException {
        byte[] bytes = HttpUtils.getBytesFromInputStream(data);
        return createImage(bytes);
    }

    public static Image createImage(byte[] bytes) {
        return Toolkit.getDefaultToolkit().createImage(bytes);
    }

    public static boolean isSupportedImageExtension(String extension) {

        if (extension != null) {
            // Make sure the extension is all in lower case
            extension = extension.toLowerCase();

            // bmp is accepted only on Java 6 or later. The extension is compared without a leading
            // dot, so ".png" is rejected.
            return (extension.equals("gif") || extension.equals("jpeg") ||
                    extension.equals("jpg") || extension.equals("tiff") ||
                    extension.equals("png") ||
                    VersionUtils.isJava6OrAbove() && extension.equals("bmp"));
        }
        else {
            return false;
        }
    }

    public static String createRandomizedImageName() {
        StringBuffer sb = new StringBuffer();
        // Eight letters from a to z, since Math.random() is below 1. That allows 26^8 names, but
        // uniqueness is not checked.
        for(int i = 0; i < 8; i++) {
            int r = (int)(Math.random() * 26);
            sb.append((char) (r + 'a'));
        }
        return sb.toString();
    }


    /**
     * @param htmlDoc The document to extract images from
     * @param tagsToUpload The tags that we are looking for
     * @return a Map where the key is the unique locations of embedded images, and the value is an array of IMG elements corresponding
     *         to each location
     */
    public static Map<String, Collection<Element>> getImagesWithAttributes(Document htmlDoc,
                                                                           Map<HTML.Tag, Attribute> tagsToUpload) {
        Map<String, Collection<Element>> imageList = new HashMap<String, Collection<Element>>();
        javax.swing.text.ElementIterator docIterator = new ElementIterator(htmlDoc);
        Element el;
        // ElementIterator visits every element of the document, depth first.
        for (el = docIterator.next(); el != null; el = docIterator.next()) {
            AttributeSet elAttributes = el.getAttributes();
            HTML.Tag tagName = ElementUtils.getTag(elAttributes);
            if (tagsToUpload.containsKey(tagName)) {
                String sFile = getImageFromAttribute(elAttributes, tagsToUpload.get(tagName));
                if (sFile != null) {
                    // Elements sharing one file location are grouped under that location.
                    MapUtils.addToMapSet(sFile, el, imageList);
                }
            }
        }
        return imageList;
    }

    private static String getImageFromAttribute(AttributeSet elAttributes, Attribute imageAttribute) {
        if (elAttributes.isDefined(imageAttribute)) {
            // The attribute value must be a String, or the cast fails.
            String sFile = (String) elAttributes.getAttribute(imageAttribute);
            // Only local "file:" locations, matched ignoring case, are returned; all others are
            // ignored.
            if ((sFile != null) && sFile.toLowerCase().startsWith("file:")) {
                return sFile;
            }
        }
        return null;
    }

    /**
     * waits for the image to load.
     * WARNING: only use from a background thread
      * @param img the image to wait for
     */
    public static MediaTracker waitForImageToLoad(Image img) {
        MediaTracker tracker = null;
        if (img != null) {
            // MediaTracker needs a component; an empty anonymous one serves.
            Component component = new Component() {
            };
            tracker = new MediaTracker(component);
            int id = 0;
            tracker.addImage(img, id);
            try {
                // Blocks until loading ends or fails. An interrupt is logged and the thread's
                // interrupt flag restored, and the tracker is still returned.
                tracker.waitForID(id);
            }
            catch (InterruptedException e) {
                log.error("Error while waiting for image to load", e);
                Thread.currentThread().interrupt();
            }
        }
        return tracker;
    }

    public static int getTransparencySettingForExtension(final String ext) {
        // Only jpg and jpeg, trimmed and in any case, are opaque. An empty extension also gives
        // OPAQUE, and " PNG" gives TRANSLUCENT.
        return !StringUtils.isEmpty(ext) && !isOpaque(ext) ? Transparency.TRANSLUCENT : Transparency.OPAQUE;
    }

    private static boolean isOpaque(String ext) {
        ext = ext.trim();
        return "jpg".equalsIgnoreCase(ext) || "jpeg".equalsIgnoreCase(ext);
    }

    public static boolean isPastableBufferedImage(final Image img, final String requiredFormat) {
        if (!(img instanceof BufferedImage)) {
            return false;
        } else if (StringUtils.isEmpty(requiredFormat)) {
            return true;
        }
        final int transparency = ((RenderedImage) img).getColorModel().getTransparency();
        // translucent pixels in the source image that cannot be represented in the opaque data type are
        // composited over a black background....
        if (transparency != Transparency.OPAQUE && getTransparencySettingForExtension(requiredFormat) == Transparency.OPAQUE) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Encodes the image in the given format. When no writer handles the format the result is
     * empty; an IOException is thrown on as a RuntimeException.
     */
    public static byte[] encodeImage(RenderedImage encodingImage, String imageFormat) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(encodingImage, imageFormat, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }

    /**
     * A TRANSLUCENT alpha gives a TYPE_INT_ARGB image; any other value, BITMASK included, gives
     * TYPE_INT_RGB.
     */
    public static BufferedImage createBufferedImage(int width, int height, int alpha) {
        return new BufferedImage(width, height, alpha == Transparency.TRANSLUCENT ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
    }
}
