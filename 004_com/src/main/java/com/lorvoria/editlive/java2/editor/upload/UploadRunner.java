/*
 * Uploads each local resource in a map from resource URL to the document elements that use it,
 * then points those elements at the resulting web link. doRun handles each entry in turn: it
 * converts the key to a File, updates the progress text, uploads through the Uploader, and derives
 * the new link from the response or from the configured image root. It then expires the cache
 * entry for that link and rewrites every element for that resource. Element edits are passed one
 * element at a time to SwingRunner. The returned Boolean reports whether any local file was
 * missing.
 */
package com.lorvoria.editlive.java2.editor.upload;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.cache.ContentCache;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.FileUtils;
import com.lorvoria.editlive.util.core.StringUtils;
import com.lorvoria.editlive.util.core.URLUtils;
import com.lorvoria.uitoolkit.pleasewait.PleaseWaitRunner;
import com.lorvoria.uitoolkit.runner.SwingRunner;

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

import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML.Attribute;
import javax.swing.text.html.HTML.Tag;

/**
 * Runner uploads all local resources to remote web locations and updates their elements with the correct URLs.
 */
public class UploadRunner extends PleaseWaitRunner {
    private static final Log log = LogFactory.getLog(UploadRunner.class);
    
    private final Uploader _uploader;
    /**
     * Keys are local resource URLs. Values are every element whose attribute refers to that URL,
     * and all of them get the same new link.
     */
    private final Map<String, Collection<Element>> _localImages;
    /**
     * This is the Uploader's own tag-to-attribute map, not a copy. It is not final because it is
     * only assigned when an uploader is supplied.
     */
    private Map<Tag, Attribute> _tagsToUpload;
    private final AttributeSetFactory asf = new DefaultAttributeSetFactory();
    /**
     * Process-wide cache shared with the rest of the editor; expireURL removes entries from it by
     * URL.
     */
    private static final ContentCache CACHE = ContentCache.getInstance();
    
    public UploadRunner(Component parent,
                        Uploader uploader,
                        Map<String, Collection<Element>> localImages) {
        // No file is being uploaded yet, so the first progress message is built from a null file.
        // updatePleaseWaitWithFile replaces it for each file.
        super(parent, Languages.getString(209, getFilenameForPleaseWait(null)));
        _uploader = uploader;
        _localImages = localImages;
        if (_uploader != null) {
            _tagsToUpload = _uploader.getTagsToUpload();
        }
    }

    /**
     * A missing file is logged and flagged but does not stop the loop. An upload that returns null
     * leaves its elements unchanged and is not counted as missing.
     */
    public Object doRun() {
        boolean oneOrMoreFilesNotFound = false;
        for (Map.Entry<String, Collection<Element>> imageEntry : _localImages.entrySet()) {
            File file = FileUtils.convertURLToFile(imageEntry.getKey());
            if (file.exists()) {
                updatePleaseWaitWithFile(file);
                // upload the images to the server 
                String result = _uploader.uploadFile(file);
                // Null is the Uploader's signal for a failed upload.
                if (result != null) {
                    String sNewLink = getNewLink(file, result);
                    // Removes any cache entry stored under the new address, resolved against the
                    // document base URL, before the elements are switched to that address.
                    expireURL(sNewLink);
                    //updates every element referring to this image
                    updateElements(imageEntry.getKey(), imageEntry.getValue(), sNewLink);
                }
            } else {
                log.error("Local image not found during upload: " + file.getPath());
                oneOrMoreFilesNotFound = true;
            }
        }
        return oneOrMoreFilesNotFound;
    }

    private void expireURL(String sNewLink) {
        URL sFullLink = URLUtils.combineURL(_uploader.getDocumentBaseURL(), sNewLink);
        CACHE.expireCachedItem(sFullLink);
    }

    private void updatePleaseWaitWithFile(File file) {
         String filename = getFilenameForPleaseWait(file);
        setPleaseWaitText(Languages.getString(209, filename));
    }

    private String getNewLink(File file, String result) {
        String httpLocalImageRoot = _uploader.getHTTPLocalImageRoot();

        if (!httpLocalImageRoot.endsWith("/")) {
            httpLocalImageRoot = httpLocalImageRoot + "/";
}
        String sNewLink = getLocalFileNameFrom(result, file, httpLocalImageRoot);
        if (log.isDebugEnabled()) {
            log.debug("Old image path=\"" + file +
                      "\" - new URL=\"" + sNewLink + "\".");
        }
        return sNewLink;
    }

    /**
     * The trimmed response is used as the URL only when it is one whitespace-free token, such as "
     * /img/a.png\n", which becomes "/img/a.png". An HTML page splits into many tokens, and an
     * empty response has zero tokens; both fall back to a link built from the root and the file
     * name.
     */
    protected String getLocalFileNameFrom(String response, File file, String localImageRoot) {
        //Take care that we are not returning html!
        //Sometimes the webserver might return html, lets use the image name and the local image root as a fallback
        StringTokenizer st = new StringTokenizer(response.trim());
        if (st.countTokens() == 1) {
            log.debug("Using upload script response for Image URL");
            return response.trim();
        } else {
            // The response wasn't a single token (probably html)
            log.debug("Image upload response is not a URL, generating one from configuration settings");
            return generateNewImageLink(file, localImageRoot);
        }
    }

    String generateNewImageLink(File file, String localImageRoot) {
        String imageLoc = localImageRoot + file.getName();
        try {
            new URI(imageLoc);
            return imageLoc;
        } catch(URISyntaxException err) {
            // the image location is not a valid URI - encode it
            return URLUtils.encode(imageLoc);
        }
    }

    /**
     * Each element gets its own Runnable handed to SwingRunner. An exception for one element is
     * logged and the remaining elements are still processed. The url argument is the old key and
     * is only used to rewrite OBJECT content.
     */
    void updateElements(final String url, Collection<Element> elements, final String sNewLink) {
        final LorvoriaHTMLDocument doc = _uploader.getDocument();
        for (final Element el : elements) {
            final Runnable runnable = new Runnable() {
                public void run() {
                    // add holds the new values and remove names the same keys, so each attribute
                    // is replaced rather than left duplicated.
                    final MutableAttributeSet add = asf.ordered();
                    final List<Object> remove = new ArrayList<Object>();
                    final Tag tagName = ElementUtils.getTag(el);

                    // OBJECT is tested before the tag map, whether or not the map holds it,
                    // because its eljcontent attribute also embeds the old URL alongside data.
                    if (tagName == Tag.OBJECT) {
                        add.addAttribute(Attribute.DATA, sNewLink);
                        remove.add(Attribute.DATA);
                        // eljcontent is stored URL-encoded. It is decoded with the document
                        // charset before matching and re-encoded afterwards; either step falls
                        // back to the charset-less variant on any exception.
                        String content = (String) el.getAttributes().getAttribute("eljcontent");
                        try {
                            content = URLUtils.decode(content, _uploader.getCharset());
                        } catch (Exception e) {
                            log.debug("Failed to decode object content.", e);
                            content = URLUtils.decode(content);
                        }
                        content = replaceURLs(url, sNewLink, content);
                        try {
                            content = URLUtils.encode(content, _uploader.getCharset());
                        } catch (Exception e) {
                            log.debug("Failed to re-encode object content.", e);
                            content = URLUtils.encode(content);
                        }
                        remove.add("eljcontent");
                        add.addAttribute("eljcontent", content);
                    } else if (_tagsToUpload.containsKey(tagName)) {
                        final Attribute attribute = _tagsToUpload.get(tagName);
                        add.addAttribute(attribute, sNewLink);
                        remove.add(attribute);
                    }

                    updateAttributes(add, remove, doc, el);
                }
            };

            try {
                SwingRunner.runOrInvokeAndWait(runnable);
            } catch (Exception e) {
                log.error("Unable to update image, not all image URLs in the document will be correct", e);
            }
        }
    }

    /**
     * Applies the attribute changes to the element in the document.
     */
    void updateAttributes(MutableAttributeSet add, List<?> remove, LorvoriaHTMLDocument doc, Element el) {
        doc.setElementAttributes(el, add, remove);
    }

    /**
     * Replaces all instances of url in content with the new link, after normalising file URLs in both
     * the url and the content to ensure a correct match.
     */
    static String replaceURLs(String url, String sNewLink, String content) {
        // All file URLs should be of the form file:/// so we need to fix this to match the content
        url = ensureThreeSlashesOnFileURLs(url);
        content = ensureThreeSlashesOnFileURLs(content);

        return StringUtils.replaceAll(url, sNewLink, content);
    }

    /**
     * @return the input with every "file:" followed by one or more slashes rewritten as "file:///".
     */
    static String ensureThreeSlashesOnFileURLs(String url) {
        return url.replaceAll("file:/+", "file:///");
    }

}
