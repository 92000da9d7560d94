/*
 * A progress task that uploads each distinct local resource and rewrites the document elements
 * that reference it. performTask maps every entry of the reference-to-elements map to a (file,
 * result) pair. For each entry it converts the reference to a File and calls uploadLocalImage.
 * That method uploads through the controller's uploadFile2, works out the new URL and expires any
 * cached content at that URL. It then has updateImageReferences set the new attribute on each
 * element through the event queue. The controller supplies the root, base URL, charset, document
 * and tag-attribute map.
 */
package com.lorvoria.editlive.java2.editor.upload;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.cache.ContentCache;
import com.lorvoria.dialog.progress.ProgressTask;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.custom.FileUploadErrorType;
import com.lorvoria.editlive.custom.FileUploadResult;
import com.lorvoria.editlive.custom.FileUploadSuccess;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.VersionInfoHolder;
import com.lorvoria.editlive.java2.editor.html.style.sets.AttributeSetImpl;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.UrlFiles;
import com.lorvoria.editlive.util.core.UrlUtil;
import com.lorvoria.editlive.util.encoding.EncodingConstants;
import com.lorvoria.functional.collection.CollectionUtil;
import com.lorvoria.functional.function.Action2;
import com.lorvoria.functional.function.Function;
import com.lorvoria.h.c.a.Pair;
import com.lorvoria.threading.swing.EventQueue;
import com.lorvoria.text.CharUtil;

import java.awt.Component;
import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Uploads the local images to the server and updates the image locations within the HTML document.
 */
public class LocalImageUploadTask extends ProgressTask
{

    private static final Log log = LogFactory.getLog(LocalImageUploadTask.class);

    private final ImageUploadController uploader;

    private final Map<String, Collection<Element>> localImages;

    /**
     * Copied from the controller once in the constructor, and left null when no controller is
     * given.
     */
    private Map<HTML.Tag, HTML.Attribute> tagAttributeMap;

    private static final ContentCache contentCache = ContentCache.getInstance();

    public LocalImageUploadTask(Component parentComponent,
                                ImageUploadController uploader,
                                Map<String, Collection<Element>> localImages)
    {
        // This initial progress message is replaced per file in uploadLocalImage.
        super(parentComponent, Languages.getString(209, getFileDisplayName(null)));
        this.uploader = uploader;
        this.localImages = localImages;
        if (this.uploader != null)
        {
            this.tagAttributeMap = this.uploader.getTagAttributeMap();
        }
    }

    /**
     * Uploads the source to the destination and then updates the document
     *
     * @return the result of the upload
     */
    private FileUploadResult uploadLocalImage(final Map.Entry<String, Collection<Element>> localImages, File file)
    {
        // A missing file is never uploaded and is reported as ERROR_SOURCE_MISSING.
        if (file.exists())
        {
            setMessage(Languages.getString(209, getFileDisplayName(file)));
            final FileUploadResult result = uploader.uploadFile2(file);
            // A failed upload is returned unchanged and the document is left untouched.
            if (result.isSuccess())
            {
                try
                {
                    final FileUploadSuccess response = result.getSuccess();
                    final String body = response.getURL();
                    final File orig = file;

                    //Sort out the root
                    String root = uploader.getLocalImageRoot();
                    // The root is made to end in "/", e.g. "images" becomes "images/", so the file
                    // name can be appended directly.
                    if (!root.endsWith("/"))
                    {
                        root += "/";
                    }
                    final StringTokenizer tk = new StringTokenizer(body.trim());
                    final String newURL;
                    // A trimmed body with exactly one whitespace-free token is taken as the new
                    // URL. Otherwise the URL is built from root plus file name: several words, or
                    // an empty body with zero tokens. For example, "images/a.png" is used as is,
                    // while "Upload complete" falls back to the built URL.
                    if (tk.countTokens() == 1)
                    {
                        log.debug("Using upload script response for Image URL");

                        newURL = body.trim();
                    }
                    else
                    {
                        log.debug("Image upload response is not a URL, generating one from configuration settings");

                        newURL = buildImageUrl(orig, root);
                    }

                    if (log.isDebugEnabled())
                    {
                        log.debug("Old image path=\"" + orig + "\" - new URL=\"" + newURL + "\".");
                    }

                    // The new URL is resolved against the document base so that any copy cached
                    // under that location is expired before the editor loads it again.
                    final URL invalidContent = UrlUtil.resolve(uploader.getDocumentBaseUrl(), newURL);
                    contentCache.expireCachedItem(invalidContent);

                    // The original reference string is passed along so OBJECT content that embeds
                    // it can be rewritten too.
                    updateImageReferences(localImages.getKey(),
                                          localImages.getValue(),
                                          newURL,
                                          response.getExtraAttributes());
                }
                catch (Exception ex)
                {
                    log.error("Exception modifying document after uploading file", ex);
                    return FileUploadResult.error(FileUploadErrorType.ERROR_OTHER);
                }
            }
            return result;
        }
        else
        {
            log.error("Local image not found during upload: " + file.getPath());
        }
        return FileUploadResult.error(FileUploadErrorType.ERROR_SOURCE_MISSING);
    }

    private static String buildImageUrl(File f, String root)
    {
        // If root plus file name is not a valid URI, e.g. a name containing a space, the whole
        // string is URL-encoded instead.
        final String url = root + f.getName();
        try
        {
            new URI(url);
            return url;
        }
        catch(URISyntaxException ex)
        {
            return UrlUtil.encode(url, EncodingConstants.URL_CHARSET);
        }
    }

    private void updateImageReferences(final String oldImageFileName,
                                       Collection<Element> elements,
                                       final String newURL,
                                       final AttributeSet extraAttributes)
    {
        final EditorDocument editorDocument = uploader.getEditorDocument();

        // Each element is updated in its own runAndWait call, so a failure on one element is
        // logged and the rest are still updated.
        for (final Element element : elements)
        {
            Action2 action = new Action2() {
                public void perform()
                {
                    final MutableAttributeSet newAttributes = new AttributeSetImpl();
                    final List<Object> changes = new ArrayList();
                    HTML.Tag tag = ElementUtils.getTag(element);
                    // For OBJECT, data gets the new URL. The encoded "eljcontent" attribute is
                    // decoded, has the old reference replaced by the new URL, and is re-encoded.
                    // Both attribute names go into the change list.
                    if (tag == HTML.Tag.OBJECT)
                    {
                        newAttributes.addAttribute(HTML.Attribute.DATA, newURL);
                        changes.add(HTML.Attribute.DATA);
                        final String originalContent = (String)element.getAttributes().getAttribute("eljcontent");
                        final String decodedFile = UrlUtil.decode(originalContent, uploader.getCharset());
                        final String resolvedContent = resolveImageUrl(oldImageFileName, newURL, decodedFile);
                        final String encodedFile = UrlUtil.encode(resolvedContent, uploader.getCharset());
                        changes.add("eljcontent");
                        newAttributes.addAttribute("eljcontent", encodedFile);
                    }
                    else if (tagAttributeMap.containsKey(tag))
                    {
                        final HTML.Attribute srcAttr = tagAttributeMap.get(tag);
                        newAttributes.addAttribute(srcAttr, newURL);
                        changes.add(srcAttr);
                    }

                    // Extra attributes from the upload response are added to the set but not to
                    // the change list.
                    newAttributes.addAttributes(extraAttributes);

                    applyAttributes(newAttributes, changes, editorDocument, element);
                }
            };

            try
            {
                EventQueue.runAndWait(action);
            }
            catch (Exception ex)
            {
                log.error("Unable to update image, not all image URLs in the document will be correct", ex);
            }
        }
    }

    static void applyAttributes(MutableAttributeSet set, List<Object> changes, EditorDocument document, Element element)
    {
        document.setElementAttributes(element, set, changes);
    }

    static String resolveImageUrl(String oldImageFileName, String newURL, String decodedFile)
    {
        final String normalisedFile = normalizeFileUrl(decodedFile);
        final String normalisedFileName = normalizeFileUrl(oldImageFileName);
        return CharUtil.replace(normalisedFile, normalisedFileName, newURL);
    }

    private static String normalizeFileUrl(String decodedFile)
    {
        // The pattern matches "file:" followed by one or more slashes and replaces the whole run
        // with exactly three.
        return decodedFile.replaceAll("file:/+", "file:///");
    }

    public final Object performTask()
    {
        final LocalImageUploadTask task = this;
        return CollectionUtil.map(new Function() {
            public Object apply(Object item)
            {
                Map.Entry entry = (Map.Entry)item;
                // The reference string is converted to a File here; whether it exists is checked
                // in uploadLocalImage.
                File file = UrlFiles.toFile((String)entry.getKey(), VersionInfoHolder.versionInfo);
                FileUploadResult result = task.uploadLocalImage(entry, file);
                return Pair.of(file, result);
            }
        }, localImages.entrySet());
    }
}
