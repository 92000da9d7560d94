/*
 * Decides which tag attributes point at uploadable resources and drives uploading every local one
 * in the stored editor's document. The constructor maps IMG to src, the table tags to background,
 * and OBJECT to data unless configuration disables it. uploadLocalResources returns early when no
 * upload channel is configured or nothing is local. Otherwise it starts an UploadRunner that calls
 * back into uploadFile and the accessors at the end of the class. uploadFile tries a custom
 * FileUploader first, then an HTTP POST to the acceptor URL, then a WebDAV PUT. Missing files or
 * any exception produce one error dialog.
 */
package com.lorvoria.editlive.java2.editor.upload;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.custom.FileUploader;
import com.lorvoria.editlive.java2.editor.EPane;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.image.ImageUtils;
import com.lorvoria.editlive.java2.http.HttpManagerImpl;
import com.lorvoria.editlive.java2.webdav.Repository;
import com.lorvoria.editlive.java2.webdav.WebDavRepositoryLoader;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.plugins.ErrorReporter;
import com.lorvoria.editlive.util.core.URLUtils;
import com.lorvoria.editlive.util.gui.UIUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.text.Element;
import javax.swing.text.html.HTML.Attribute;
import javax.swing.text.html.HTML.Tag;

/**
 * Uploads all local resources that need uploading to a remote location.
 */
public class Uploader {
    private static final Log log = LogFactory.getLog(Uploader.class);
    protected final EditorCommandHandler _edCommand;
    private final Map<Tag, Attribute> _tagsToUpload = new HashMap<Tag, Attribute>();
    /**
     * Read once at construction and stays null when no command handler is given. UploadRunner
     * appends a trailing slash to it when building fallback links.
     */
    private String _httpLocalImageRoot;

    public Uploader(EditorCommandHandler edCommand) {
        _edCommand = edCommand;
        if (edCommand != null) {
            _httpLocalImageRoot = edCommand.getHTTPLocalImageRoot();
        }
        // Each tag maps to the single attribute whose value is collected as a local URL and later
        // replaced.
        _tagsToUpload.put(Tag.IMG, Attribute.SRC);
        _tagsToUpload.put(Tag.TABLE, Attribute.BACKGROUND);
        _tagsToUpload.put(Tag.TR, Attribute.BACKGROUND);
        _tagsToUpload.put(Tag.TD, Attribute.BACKGROUND);
        _tagsToUpload.put(Tag.TH, Attribute.BACKGROUND);
        if (uploadObjects()) {
            _tagsToUpload.put(Tag.OBJECT, Attribute.DATA);
        }
    }

    /**
     * A null handler or config disables OBJECT upload. Otherwise any value except the exact string
     * "false", including a missing item, enables it.
     */
    protected boolean uploadObjects() {
        return _edCommand != null
            && _edCommand.getConfig() != null
            && !"false".equals(_edCommand.getConfig().getItem("mediaSettings.httpUpload.allowObjectUpload"));
    }

    /**
     * An api call.  Will fail to upload and just return if there is no available location to upload the
     * files to.
     */
    public void doUpload() {
        uploadLocalResources();
    }

    void uploadLocalResources() {
        // Returns only when all three channels are absent: the acceptor URL is null or empty, no
        // WebDAV location exists, and no FileUploader exists.
        if ((_edCommand.getHTTPImagePostAcceptorURL() == null || _edCommand.getHTTPImagePostAcceptorURL().length() == 0) &&
                getImageUploadDAVLocation() == null && _edCommand.getFileUploader() == null) {
            
            log.debug("No upload handler found, so not going to upload local resources");
            return;
        }

        log.debug("About to start uploading local resources");

        try {
            final EPane storedEditor = _edCommand.getStoredEditor();
            final Map<String, Collection<Element>> localImages = getLocalImageElements();
            // With nothing local, no runner is created and no error is shown.
            if (localImages.isEmpty()) {
                return;
            }
            
            UploadRunner runner = new UploadRunner(storedEditor, this, localImages);

            // getValue is read only after start, and the text view refresh is requested between
            // them, after element attributes may have changed.
            runner.start();

            storedEditor.updateTextViewIfRequired();

            // The cast relies on UploadRunner.doRun returning a Boolean.
            final boolean oneOrMoreFilesNotFound = ((Boolean) runner.getValue()).booleanValue();

            // Any number of missing files produces one generic message, the same one used for
            // unexpected exceptions below.
            if (oneOrMoreFilesNotFound) {
                (new ErrorReporter()).showError(storedEditor, Languages.getString(1575));
            }
        } catch (Exception e) {
            // Any failure is logged as an error and reported to the user.
            log.error("Error uploading local images", e);
            (new ErrorReporter()).showError(_edCommand.getStoredEditor(), Languages.getString(1575));
        }
    }

    /**
     * Upload the file and return the resulting URL.  If this method returns null then the upload failed.
     */
    String uploadFile(File file) {
        // In testing mode the file's own URI is returned without any network call. The runner
        // treats it as a single-token URL.
        if (UIUtils.testingMode) return file.toURI().toString();
        final Repository webDavUpload = getImageUploadDAVLocation();
        final FileUploader fileUploader = _edCommand.getFileUploader();
        // A custom FileUploader takes precedence even when a WebDAV location or acceptor URL is
        // also configured.
        if (fileUploader != null) {
            return fileUploader.uploadFile(file);
        } else if (webDavUpload == null) {
            try {
                // The acceptor URL is combined with the page URL before posting. The raw response
                // body is returned, and UploadRunner decides whether it is usable as a link.
                final String url = URLUtils.combineURL(_edCommand.getPageURL().toString(), _edCommand.getHTTPImagePostAcceptorURL());
                return new HttpManagerImpl(_edCommand).postFile(new URL(url), file).getResponseBody();
            } catch(MalformedURLException e) {
                log.error("Invalid post acceptor URL.", e);
                // Returning null makes the runner skip this file's elements without flagging it as
                // missing.
                return null;
            }
        } else {
            try {
                // The WebDAV branch PUTs to the repository's default URL and likewise returns the
                // body unchanged.
                return new HttpManagerImpl(_edCommand).putFile(webDavUpload.getDefaultURL(), file).getResponseBody();
            } catch(MalformedURLException e) {
                log.error("Invalid WebDAV URL.", e);
                return null;
            }
        }
    }

    private Repository getImageUploadDAVLocation() {
        // Recomputed on every call from config and page URL. It is called once in the channel
        // check and again for each uploaded file.
        return WebDavRepositoryLoader.getImageUploadDAVLocation(_edCommand.getConfig(), _edCommand.getPageURL());
    }


    /**
     * Render a map of images to elements.
     * @return a map of key = source url; value = a collection of all the elements relevant to that url.
     */
    protected Map<String, Collection<Element>> getLocalImageElements() {
        final LorvoriaHTMLDocument htmlDoc = _edCommand.getStoredEditor().getHTMLDocument();
        // The tag map is passed along so that only the mapped attribute of each tag is collected.
        return ImageUtils.getImagesWithAttributes(htmlDoc, _tagsToUpload);
    }

	protected URL getDocumentBaseURL() {
		return _edCommand.getDocumentBaseURL();
	}

	protected String getHTTPLocalImageRoot() {
		return _httpLocalImageRoot;
	}

	protected String getCharset() {
        return _edCommand.getCharset();
    }

    protected LorvoriaHTMLDocument getDocument() {
        // The document is taken from the HTML pane and cast. UploadRunner uses it as the target of
        // every attribute change.
        return (LorvoriaHTMLDocument) _edCommand.getStoredEditor().getHTMLPane().getDocument();
    }

    protected Map<Tag, Attribute> getTagsToUpload() {
        // Returns the live map rather than a copy. UploadRunner keeps this same reference for its
        // per-element lookups.
        return _tagsToUpload;
    }

}
