/*
 * Applies image edits to the image element selected in an HTML text pane and points that element
 * at a new file holding the result. Each edit builds an ImageTransform and goes through
 * transformImage: the current pixels are fetched from the image cache, resized to any width or
 * height attributes, transformed, written to a temp file, and the element's src is replaced while
 * its size attributes are dropped. resampleImages does the same resize-and-replace for images that
 * a resize handler reports as changed. A transform that runs out of memory is tried once more.
 */
package com.lorvoria.editlive.imageEditor.util;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.cache.CacheManager;
import com.lorvoria.editlive.imageEditor.cache.ImageCacheLookup;
import com.lorvoria.editlive.imageEditor.crop.CropTracker;
import com.lorvoria.editlive.imageEditor.resample.ImageNameGenerator;
import com.lorvoria.editlive.imageEditor.resample.ImageResizeHandler;
import com.lorvoria.editlive.imageEditor.transforms.CropTransform;
import com.lorvoria.editlive.imageEditor.transforms.DropShadowTransform;
import com.lorvoria.editlive.imageEditor.transforms.FlipTransform;
import com.lorvoria.editlive.imageEditor.transforms.ImageTransform;
import com.lorvoria.editlive.imageEditor.transforms.ReflectTransform;
import com.lorvoria.editlive.imageEditor.transforms.ResampleTransform;
import com.lorvoria.editlive.imageEditor.transforms.RotateTransform;
import com.lorvoria.editlive.imageEditor.transforms.RoundCornersTransform;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.model.ElementInfo;
import com.lorvoria.editlive.model.ImageManager;
import com.lorvoria.version.VersionManager;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JTextPane;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class ImageEditorEffects {
	private static final Log log = LogFactory.getLog(ImageEditorEffects.class);

	private final JTextPane htmlPane;
	private final DocumentManager documentManager;
	private final ImageManager imageManager;
	private final ImageNameGenerator imageNameGenerator;
	private final ImageCacheLookup cacheLookup;

	/**
	 * Applies this class's src replacements to document elements.
	 */
	private final DocumentModifier documentModifier;

	public ImageEditorEffects(JTextPane htmlPane, DocumentModifier documentModifier, DocumentManager documentManager, ImageManager imageManager, CacheManager cacheManager, VersionManager versionManager) {
		this.htmlPane = htmlPane;
		this.documentManager = documentManager;
		this.imageManager = imageManager;
		this.documentModifier = documentModifier;
		this.imageNameGenerator = new ImageNameGenerator(cacheManager, versionManager);
		this.cacheLookup = new ImageCacheLookup(documentManager, cacheManager);
	}

	public void crop(CropTracker cropTracker) {
		transformImage(new CropTransform(cropTracker));
	}

	public void dropShadow() {
		transformImage(new DropShadowTransform());
	}

	/**
	 * The int is passed unchanged to FlipTransform, which interprets it.
	 */
	public void flip(int vertical) {
		transformImage(new FlipTransform(vertical));
	}

	public void reflect() {
		transformImage(new ReflectTransform());
	}

	public void rotate(int clockwise) {
		transformImage(new RotateTransform(clockwise));
	}

	public void roundCorners() {
		transformImage(new RoundCornersTransform());
	}

    /**
     * Looks the src up in the image cache and takes the format from the src extension. If only one
     * of width or height is set, the other keeps the image's own size, so a 400x300 image with
     * width="200" becomes 200x300 rather than being scaled in proportion. With neither attribute
     * set, the cached image is only converted.
     */
    public BufferedImage resample(Element imageElement) {
        String imageSource = (String) imageElement.getAttributes().getAttribute(HTML.Attribute.SRC);
        Image imageData = cacheLookup.getCachedImage(imageSource);
        String fileExtension = getFileExtension(imageSource);
        if (imageElement.getAttributes().isDefined(HTML.Attribute.WIDTH) || imageElement.getAttributes().isDefined(HTML.Attribute.HEIGHT)) {
        	ElementInfo info = documentManager.getElementInfo(imageElement);
            int imgWidth = imageElement.getAttributes().isDefined(HTML.Attribute.WIDTH) ?
                    info.getAttributeAsInt(HTML.Attribute.WIDTH) : imageData.getWidth(null);
            int imgHeight = imageElement.getAttributes().isDefined(HTML.Attribute.HEIGHT) ?
                    info.getAttributeAsInt(HTML.Attribute.HEIGHT) : imageData.getHeight(null);
            imageData = resampleImageData(imageData, imgWidth, imgHeight, fileExtension);
        }
        return ImageEditingUtils.renderToBufferedImage(imageData, htmlPane, fileExtension);
    }

	/**
	 * For each changed URL that an IMG element in the document uses as src, the first matching
	 * element is resampled to its current width and height attributes and given the new file. URLs
	 * not found among the document's images are skipped.
	 */
	public void resampleImages(ImageResizeHandler resizer) {
		Set<String> modifiedImageURLs = resizer.getModifiedImages();
		if (!modifiedImageURLs.isEmpty()) {
			Map<String, Collection<Element>> images = getImageElements();
			for (String imgURL : modifiedImageURLs) {
				if (images.containsKey(imgURL)) {
					Collection<Element> elements = images.get(imgURL);
					if (elements.size() > 1) {
						log.debug("WARNING: Image resampling with multiple matching URLs in the document.  Only the first will be updated.");
					}
					Element imgElem = elements.iterator().next();
					resampleAndUpdateImage(imgElem, imgURL);
				}
			}
		}
	}

	private void resampleAndUpdateImage(Element imgElem, String imgURL) {
        try {
            ElementInfo info = documentManager.getElementInfo(imgElem);
            int imgWidth = info.getAttributeAsInt(HTML.Attribute.WIDTH);
            int imgHeight = info.getAttributeAsInt(HTML.Attribute.HEIGHT);
            log.debug("Resampling " + imgURL + " to " + imgWidth + " x " + imgHeight);
			// The resized image is written under a new random name. Any failure is logged by the
			// catch below, and the element keeps its old src.
			String newSrc = resampleImage(imgURL, imgWidth, imgHeight).toURI().toString();
			MutableAttributeSet add = new SimpleAttributeSet();
            add.addAttribute(HTML.Attribute.SRC, newSrc);
            // Only src is set here. The empty list removes nothing, so width and height stay as
            // they are.
            documentModifier.setElementAttributes(imgElem, add, Collections.EMPTY_LIST);
        } catch (Exception e) {
            log.error("Unable to resize image: " + imgURL, e);
        }
	}

	/**
	 * A first OutOfMemoryError is caught and the same transform is run once more. A second one
	 * propagates to the caller.
	 */
	private BufferedImage attemptToTransform(BufferedImage originalImage, ImageTransform imageTransform, JTextPane container) throws OutOfMemoryError {
		try {
			return imageTransform.transform(originalImage, container);
		} catch (OutOfMemoryError e) {
			log.debug("Out of memory while transforming, trying a second time");
			return imageTransform.transform(originalImage, container);
		}
	}

    private void transformImage(ImageTransform imageTransform) {
        Element imageElement = imageManager.getImageElement();
        if (imageElement != null) {
            try {
                BufferedImage originalImage = resample(imageElement);
                BufferedImage transformedImage = attemptToTransform(originalImage, imageTransform, htmlPane);
                writeModifiedImageToDiskAndCache(transformedImage, imageElement, htmlPane, documentModifier);
            } catch (Throwable thrown) {
                log.debug("Unable to transform image", thrown);
            }
        }
    }

	public void writeModifiedImageToDiskAndCache(BufferedImage modifiedImage, Element imageElement,  JTextPane htmlPane, DocumentModifier documentModifier) {
		String imageSource = (String) imageElement.getAttributes().getAttribute(HTML.Attribute.SRC);
		File croppedImageFile = imageNameGenerator.createTempImageWithRandomFilename(imageSource, modifiedImage, htmlPane);
		MutableAttributeSet newSrc = new SimpleAttributeSet();
		newSrc.addAttribute(HTML.Attribute.SRC, croppedImageFile.toURI().toString());
		// Width and height are removed in both their HTML and CSS forms. On the transformImage
		// path, resample has already scaled the pixels to those sizes, so the new file displays at
		// its own size.
		documentModifier.setElementAttributes(imageElement, newSrc, getRemoveList());
	}

	private List<Object> getRemoveList() {
		LinkedList<Object> list = new LinkedList<Object>();
		list.add(HTML.Attribute.WIDTH);
		list.add(CSS.Attribute.WIDTH);
		list.add(HTML.Attribute.HEIGHT);
		list.add(CSS.Attribute.HEIGHT);
		return list;
	}

	/**
	 * Returns null when the URL has no cached image. Any pending background writes are waited on
	 * before the cache lookup.
	 */
	public File resampleImage(String currentImgURL, int newWidth, int newHeight) {
		BackgroundImageWriter.waitForImageWriters();
		Image cachedImage = cacheLookup.getCachedImage(currentImgURL);
		return cachedImage != null
				? resampleImage(currentImgURL, cachedImage, newWidth, newHeight, true)
				: null;
	}

	public File resampleImage(String currentImgURL, Image existingData, int newWidth, int newHeight, boolean changeName) {
		Image resampledImage = resampleImageData(existingData, newWidth, newHeight, imageNameGenerator.getImageExtension(currentImgURL));
		File newImage = writeResampledImage(currentImgURL, htmlPane, resampledImage, changeName);
		// Waits again so that no background write started during this call is still running when
		// the File is returned.
		BackgroundImageWriter.waitForImageWriters();
		return newImage;
	}

	private File writeResampledImage(String currentImgURL, JTextPane container, Image resampledImage, boolean changeName) {
		// changeName true gives a random file name, and false reuses the original file name.
		return changeName 
			? imageNameGenerator.createTempImageWithRandomFilename(currentImgURL, resampledImage, container)
			: imageNameGenerator.createTempImageWithOriginalFilename(currentImgURL, resampledImage, container);
	}

	/**
	 * The image is first converted to a BufferedImage whose transparency matches the extension. If
	 * memory runs out, including a second failure inside attemptToTransform, the error is logged
	 * and the unscaled input is returned, so callers get the original size instead of an
	 * exception.
	 */
	Image resampleImageData(Image existingData, int newWidth, int newHeight, String imageExtension) {
		try {
			BufferedImage newImage = ImageEditingUtils.renderToBufferedImage(existingData, htmlPane, imageExtension);
			ImageTransform resampler = new ResampleTransform(newWidth, newHeight, imageExtension);
			return attemptToTransform(newImage, resampler, htmlPane);
		} catch (OutOfMemoryError e) {
			log.error("Unable to resize image, out of memory", e);
			return existingData;
		}
	}

	private Map<String, Collection<Element>> getImageElements() {
		// Only IMG tags keyed by their src attribute are requested, so the image manager returns a
		// map from each src URL to the elements that use it.
		Map<HTML.Tag, HTML.Attribute> imageTagMap = Collections.singletonMap(HTML.Tag.IMG, HTML.Attribute.SRC);
		return imageManager.getLocalFilesWithAttributes(imageTagMap);
	}

	/**
	 * Returns the lower-cased text after the last dot, or "jpg" when there is none. "a/photo.PNG"
	 * gives "png", while "noext", ".hidden" (dot at index 0) and "file." all give "jpg".
	 */
	public String getFileExtension(String name) {
		int dotIndex = name.lastIndexOf('.');
		return dotIndex > 0 && dotIndex < name.length() - 1
				? name.substring(dotIndex + 1).toLowerCase()
				: "jpg";
	}
}
