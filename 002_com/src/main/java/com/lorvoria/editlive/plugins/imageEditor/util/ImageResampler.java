/*
 * Rewrites images in the editor's document. It loads the picture behind an img element's src,
 * scales or filters it, saves the result through an ImageStore and points the element's src at the
 * new file. resampleImages handles a batch of changed URLs using each element's width and height.
 * transformImage applies one filter to the image element the ImageManager reports. resampleImages
 * waits on ImageWriter.awaitWriters before loading, and saveScaledImage waits on it again after
 * saving.
 */
package com.lorvoria.editlive.plugins.imageEditor.util;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.cache.CacheManager;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.model.ElementInfo;
import com.lorvoria.editlive.model.ImageManager;
import com.lorvoria.editlive.plugins.imageEditor.filters.ImageScaler;
import com.lorvoria.editlive.plugins.imageEditor.loading.ImageLoader;
import com.lorvoria.editlive.plugins.imageEditor.storage.ImageSelection;
import com.lorvoria.editlive.plugins.imageEditor.storage.ImageStore;
import com.lorvoria.functional.Lists;
import com.lorvoria.functional.function.BiFunction;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JTextPane;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Deals with resampling all images in a document.
 *
 */
public class ImageResampler {
    private static final Log log = LogFactory.getLog(ImageResampler.class);

    /**
     * Used as image observer when converting images, and passed to every filter.
     */
    private final JTextPane pane;

    private final DocumentManager documentManager;
    private final ImageManager imageManager;
    private final ImageStore imageStore;
    private final ImageLoader imageLoader;
    private final DocumentModifier documentModifier;

    /**
     * The store and loader are built here and share the given cache manager.
     */
    public ImageResampler(JTextPane pane, DocumentModifier documentModifier, DocumentManager documentManager, ImageManager imageManager, CacheManager cacheManager) {
        this.pane = pane;
        this.documentManager = documentManager;
        this.imageManager = imageManager;
        this.documentModifier = documentModifier;
        imageStore = new ImageStore(cacheManager);
        imageLoader = new ImageLoader(documentManager, cacheManager);
    }

    /**
     * Each changed URL is matched against the src values of img elements that have local files.
     * URLs not found are skipped, and a failure on one URL is logged without stopping the rest.
     */
    public final void resampleImages(ImageSelection changes) {
        Set img_urls = changes.getChangedUrls();

        if (!img_urls.isEmpty()) {
            Map tagAttributes = Collections.singletonMap(HTML.Tag.IMG, HTML.Attribute.SRC);
            Map attToFilePath = imageManager.getLocalFilesWithAttributes(tagAttributes);
            for (Iterator i = img_urls.iterator(); i.hasNext();) {
                String urlString = (String) i.next();

                if (attToFilePath.containsKey(urlString)) {
                    Collection elements = (Collection) attToFilePath.get(urlString);

                    if (elements.size() > 1) {
                        // Only the first element for a URL gets the new src; its width and height
                        // attributes set the scaled size.
                        log.debug("WARNING: Image resampling with multiple matching URLs in the document.  Only the first will be updated.");
                    }

                    Element element = (Element) elements.iterator().next();

                    try {
                        ElementInfo elemInfo = documentManager.getElementInfo(element);

                        int width = elemInfo.getAttributeAsInt(HTML.Attribute.WIDTH);
                        int height = elemInfo.getAttributeAsInt(HTML.Attribute.HEIGHT);

                        log.debug("Resampling " + urlString + " to " + width + " x " + height);
                        /*
                         *  Load the original image and save a scaled copy of it.
                         */
                        ImageWriter.awaitWriters();
                        Image originalImg = imageLoader.load(urlString);

                        // Passing true forces an immediate save to disk rather than a cache-only
                        // copy.
                        File newImg = originalImg == null ? null : saveScaledImage(urlString, originalImg, width, height, true);

                        String newFilePathUrl = newImg.toURI().toString();

                        // update the value of the elements url
                        SimpleAttributeSet attSet = new SimpleAttributeSet();
                        attSet.addAttribute(HTML.Attribute.SRC, newFilePathUrl);
                        // The third argument is empty here, whereas transformImage lists the width
                        // and height attributes in that position.
                        documentModifier.setElementAttributes(element, attSet, Collections.emptyList());

                    } catch (Exception e) {
                        log.error("Unable to resize image: " + urlString, e);
                    }
                }
            }
        }
    }

    /**
     * Runs the filter, and after an OutOfMemoryError runs it once more on the same input. A second
     * OutOfMemoryError reaches the caller.
     */
    private static BufferedImage applyTransform(BufferedImage original, BiFunction<BufferedImage, JTextPane, BufferedImage> transform, JTextPane pane) throws OutOfMemoryError {
        try {
            return transform.apply(original, pane);
        } catch (OutOfMemoryError e) {
            log.debug("Out of memory while transforming, trying a second time");
            return transform.apply(original, pane);
        }
    }

    /**
     * Applies a filter to the image element the ImageManager reports. It does nothing when there
     * is no such element or its src cannot be loaded.
     */
    public final void transformImage(BiFunction<BufferedImage, JTextPane, BufferedImage> function) {
        Element el = imageManager.getImageElement();
        if (el == null) {
            return;
        }
        String src = (String) el.getAttributes().getAttribute(HTML.Attribute.SRC);

        Image img = imageLoader.load(src);
        if (img == null) {
            log.debug("Unable to load image: " + src);
            return;
        }

        // The format is the lowercased text after the last dot, so image.PNG gives png. A name
        // like .png (dot first) or image. (dot last) falls back to jpg.
        final int startSuffix = src.lastIndexOf('.');
        String format;
        if (startSuffix > 0 && startSuffix < src.length() - 1) {
            format = src.substring(startSuffix + 1).toLowerCase();
        } else {
            //  Default for when an image didn't have a suffix.
            format = "jpg";
        }
        //  Scale the image to the element's width/height attributes where they are set.
        if (el.getAttributes().isDefined(HTML.Attribute.WIDTH) || el.getAttributes().isDefined(HTML.Attribute.HEIGHT)) {
            ElementInfo elemInfo = documentManager.getElementInfo(el);
            // A missing width or height falls back to the image's own size in that direction, so a
            // width of 300 alone keeps the natural height.
            int width = el.getAttributes().isDefined(HTML.Attribute.WIDTH) ? elemInfo.getAttributeAsInt(
                    HTML.Attribute.WIDTH) :
                    img.getWidth(null);
            int height = el.getAttributes().isDefined(HTML.Attribute.HEIGHT) ? elemInfo.getAttributeAsInt(
                    HTML.Attribute.HEIGHT) :
                    img.getHeight(null);

            // Scaling first means the filter works on the image at its displayed size.
            img = scaleImage(img, width, height, format);
        }
        /*
         * Converts the image to a BufferedImage.
         */
        BufferedImage origImg = ImageUtils.toBufferedImage(img, pane, format);
        /*
         * Performs the adjustment on the image and stores the result.
         */
        BufferedImage resultImg;
        try {
            resultImg = applyTransform(origImg, function, pane);

            String oldSource = (String) el.getAttributes().getAttribute(HTML.Attribute.SRC);

            File resultFile = imageStore.saveImage(oldSource, resultImg, pane);

            //  Update the HTML.Attribute.SRC to point at the new file.
            SimpleAttributeSet atts = new SimpleAttributeSet();
            atts.addAttribute(HTML.Attribute.SRC, resultFile.toURI().toString());
            // The HTML and CSS width and height attributes are listed alongside the new src; the
            // image was already scaled to those values before filtering.
            documentModifier.setElementAttributes(el, atts,
                    Lists.listOf(HTML.Attribute.WIDTH, CSS.Attribute.WIDTH, HTML.Attribute.HEIGHT, CSS.Attribute.HEIGHT));
        } catch (Throwable t) {
            log.debug("Unable to transform image", t);
        }
    }

    /**
     * @param saveImage If true, save out image to disk immediately
     */
    public final File saveScaledImage(String originalUrl, Image orig, int width, int height, boolean saveImage) {
        // The output format is taken from the original URL by ImageStore.getFormat, and the file
        // is either saved to disk or only cached.
        Image scaled = scaleImage(orig, width, height, ImageStore.getFormat(originalUrl));

        File f = saveImage ? imageStore.saveImage(originalUrl, scaled, pane) : imageStore.cacheImage(originalUrl, scaled, pane);
        // Blocks until no background image writers remain, so any write started before returning
        // has finished.
        ImageWriter.awaitWriters();
        return f;
    }

    /**
     * An OutOfMemoryError from the second scaling attempt is caught here, and the unscaled input
     * is returned so callers carry on at the original size.
     */
    private Image scaleImage(Image img, int width, int height, String format) {
        try {
            BufferedImage orig = ImageUtils.toBufferedImage(img, pane, format);
            Image scaled = applyTransform(orig, ImageScaler.scaleFilter(width, height, format), pane);
            return scaled;
        } catch (OutOfMemoryError e) {
            log.error("Unable to resize image, out of memory", e);
            return img;
        }
    }
}
