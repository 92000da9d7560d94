/*
 * Finds local resources referenced by the design pane's document, uploads them through
 * LocalImageUploadTask and shows a modal table of the files that failed. The constructor builds
 * the tag-to-attribute map that locates references. It maps IMG to src, TABLE/TR/TD/TH to
 * background, and OBJECT to data when the config allows object upload. Both the scanner and the
 * task use this map. uploadLocalImages drives a run: scan, execute the task, resync the source
 * view from the design, then report failures. The task calls back into uploadFile2 and the
 * protected getters. uploadFile2 uses the handler's FileUploader if present, otherwise an HTTP
 * post whose status errorTypeForStatus maps to an error type.
 */
package com.lorvoria.editlive.java2.editor.upload;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.swing.layout.TableFactory;
import com.lorvoria.dialog.OkCancelDialog;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.custom.FileUploadError;
import com.lorvoria.editlive.custom.FileUploadErrorType;
import com.lorvoria.editlive.custom.FileUploadResult;
import com.lorvoria.editlive.custom.FileUploader;
import com.lorvoria.editlive.http.HttpResponse;
import com.lorvoria.editlive.http.manager.NameValuePair;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.editlive.java2.editor.image.LocalImageScanner;
import com.lorvoria.editlive.java2.http.CachingHttpManager;
import com.lorvoria.editlive.java2.http.HttpUtils;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.ui.design.DesignPane;
import com.lorvoria.editlive.util.core.UrlUtil;
import com.lorvoria.editlive.util.view.SwingUtil;
import com.lorvoria.functional.collection.CollectionUtil;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.data.types.Option;
import com.lorvoria.h.c.a.Pair;
import com.lorvoria.h.j.Lists;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * Uploads the local images of the editor's document and reports the uploads that failed.
 */
public class ImageUploadController
{

    private static final Log log = LogFactory.getLog(ImageUploadController.class);

    protected final EditorCommandHandler commandHandler;

    /**
     * Keys are the tags whose mapped attribute holds a local file reference; the same map is
     * passed to the scanner and, through getTagAttributeMap, used by the task to rewrite those
     * attributes.
     */
    private final Map<HTML.Tag, HTML.Attribute> tagAttributes = new HashMap<HTML.Tag, HTML.Attribute>();

    /**
     * Read once from the handler at construction and left null when no handler is given; the task
     * appends "/" to it when building fallback URLs.
     */
    private String localImageRoot;

    public ImageUploadController(EditorCommandHandler commandHandler)
    {
        this.commandHandler = commandHandler;
        // A null handler is tolerated here, and the map is then built without the OBJECT entry.
        if (this.commandHandler != null)
        {
            localImageRoot = this.commandHandler.getHTTPLocalImageRoot();
        }
        tagAttributes.put(HTML.Tag.IMG, HTML.Attribute.SRC);
        tagAttributes.put(HTML.Tag.TABLE, HTML.Attribute.BACKGROUND);
        tagAttributes.put(HTML.Tag.TR, HTML.Attribute.BACKGROUND);
        tagAttributes.put(HTML.Tag.TD, HTML.Attribute.BACKGROUND);
        tagAttributes.put(HTML.Tag.TH, HTML.Attribute.BACKGROUND);
        // OBJECT data is only uploaded when a config exists and its object-upload flag is true.
        final boolean allowObjectUpload = commandHandler != null && commandHandler.getConfig() != null && commandHandler.getConfig().mediaSettings_httpUpload_allowObjectUpload();
        if (allowObjectUpload)
        {
            tagAttributes.put(HTML.Tag.OBJECT, HTML.Attribute.DATA);
        }
    }

    /**
     * Uploads the new images if an upload handler is available and then updates the document to point to them
     */
    public final void uploadLocalImages()
    {
        if (commandHandler.hasImageUploadHandler())
        {
            try
            {
                final EditorPane ePane = commandHandler.getEPane();
                // The result maps each distinct local reference to every element that uses it, so
                // one upload per file can update all those elements.
                final Map<String, Collection<Element>> localImages = LocalImageScanner.findLocalImages(commandHandler.getEPane().getDesignPane(), tagAttributes);
                // Returning here means no progress task runs and the source view is not resynced.
                if(localImages.isEmpty())
                {
                    log.debug("No local images to upload");
                    return;
                }

                log.debug("About to start uploading " + localImages.size() + " local resources");
                LocalImageUploadTask task = new LocalImageUploadTask(ePane, this, localImages);
                // execute yields the list built by performTask: one (file, result) pair per
                // distinct reference.
                final List<Pair<File, FileUploadResult>> results = (List<Pair<File, FileUploadResult>>) task.execute();
                final boolean anyUploadFailed = Lists.anyMatch(new Function() {
                    public Object apply(Object item)
                    {
                        return Boolean.valueOf(isUploadFailure((Pair<File, FileUploadResult>) item));
                    }
                }, results);

                // The task has changed attributes in the design document, so the source view is
                // refreshed from it whether or not any upload failed.
                ePane.syncSourceToDesign();

                if (anyUploadFailed)
                {
                    // toFailureRow returns an Option, so flatMap keeps one row per failure and
                    // drops successes, e.g. three results with one failure give a single row.
                    final List<Pair<String, String>> rowList = CollectionUtil.flatMap(
                        new Function() {
                            public Object apply(Object item)
                            {
                                return toFailureRow((Pair<File, FileUploadResult>) item);
                            }
                        }, results);
                    final DesignPane designPane = ePane.getDesignPane();
                    final JDialog dialog = ComponentFactory.createDialog(designPane);
                    dialog.setLayout(new BorderLayout());
                    // The "<html>" prefix lets the label wrap the localized heading; its height is
                    // then fixed at 60 while keeping its preferred width.
                    JLabel title = ComponentFactory.createLabel("<html>" + Languages.getString(1575));
                    title.setPreferredSize(new Dimension(title.getPreferredSize().width, 60));
                    dialog.add(title, BorderLayout.NORTH);
                    OkCancelDialog buttons = new OkCancelDialog(dialog);
                    final JPanel panel = buttons.createPanel();
                    // The Cancel button is removed from the standard panel, leaving only OK to
                    // close the report.
                    panel.remove(buttons.getCancelButton());
                    dialog.add(panel, BorderLayout.SOUTH);
                    // Two string columns: the file name and the error description, with the
                    // description given three times the width.
                    final JTable table = TableFactory.createTable(ComponentFactory.createTableModel(rowList, String.class, String.class, Languages.getString(1913), Languages.getString(68)));
                    table.getColumnModel().getColumn(0).setPreferredWidth(100);
                    table.getColumnModel().getColumn(1).setPreferredWidth(300);
                    dialog.add(new JScrollPane(table), BorderLayout.CENTER);
                    // Setting the preferred size before pack makes pack size the dialog to
                    // 650x400.
                    Dimension dimension = new Dimension(650, 400);
                    dialog.setPreferredSize(dimension);
                    dialog.setSize(dimension);
                    dialog.pack();
                    SwingUtil.setApplicationModal(dialog);
                    ComponentFactory.centreDialog(dialog);
                    dialog.setVisible(true);
                }
            }
            catch (Exception ex)
            {
                log.error("Error uploading local images", ex);
            }
        }
        else
        {
            log.debug("No upload handler found, so not going to upload local resources");
        }
    }

    static boolean isUploadFailure(Pair<File, FileUploadResult> p)
    {
        return !p.second.isSuccess();
    }

    /**
     * Uploads the file with the handler's uploader, or posts it to the image post acceptor URL when there is none.
     */
    protected final FileUploadResult uploadFile2(final File file)
    {
        // A custom uploader from the handler takes priority; the HTTP fallback below is built only
        // when there is none.
        FileUploader uploader = commandHandler.getFileUploader();
        if (uploader == null)
        {
            final XMLConfig config = commandHandler.getConfig();
            uploader = new FileUploader() {
                public final FileUploadResult uploadFile(File uploadedFile)
                {
                    // The fallback reads the form and header arguments, page URL and acceptor URL
                    // from the handler and config on every upload.
                    final List formArgs = toNameValuePairs(config.httpPostFormArgs());
                    final List headerArgs = toNameValuePairs(config.httpPostHeaderArgs());
                    final String pageUrl = commandHandler.getPageURL().toString();
                    final String postAcceptorUrl = commandHandler.getHTTPImagePostAcceptorURL();
                    // The acceptor URL is combined with the page URL, so a relative acceptor path
                    // is taken relative to the page.
                    final String combinedUrl = UrlUtil.combine(pageUrl, postAcceptorUrl);
                    try
                    {
                        final String cookies = HttpUtils.getCookies(commandHandler);
                        final HttpResponse response = new CachingHttpManager(commandHandler).postFile(new URL(combinedUrl), uploadedFile, cookies, headerArgs, formArgs);
                        final int responseCode = response.getResponseCode();
                        // On a success status the response body becomes the success payload, which
                        // the task treats as the new URL when it is a single token.
                        if (HttpUtils.isSuccessStatus(responseCode))
                        {
                            return FileUploadResult.success(response.getResponseBody());
                        }
                        return FileUploadResult.error(errorTypeForStatus(responseCode));
                    }
                    catch (MalformedURLException ex)
                    {
                        log.error("Invalid post acceptor URL\nCombined url:" + combinedUrl + "\nPage url:" + pageUrl
                                  + "\nPost acceptor url:" + postAcceptorUrl + '\n', ex);
                        return FileUploadResult.error(FileUploadErrorType.ERROR_INVALID_UPLOAD_URL);
                    }
                }
            };
        }

        return uploader.uploadFile(file);
    }

    public static FileUploadErrorType errorTypeForStatus(final int status)
    {
        // The too-large check runs first, then 415; every other status, e.g. 500, becomes
        // ERROR_OTHER.
        if (HttpUtils.isRequestEntityTooLarge(status))
        {
            return FileUploadErrorType.ERROR_TOO_LARGE;
        }

        final int sc_unsupported_media_type = 415;
        if (status == sc_unsupported_media_type)
        {
            return FileUploadErrorType.ERROR_UNSUPPORTED_MEDIA_TYPE;
        }

        return FileUploadErrorType.ERROR_OTHER;
    }

    protected final URL getDocumentBaseUrl()
    {
        return commandHandler.getDocumentBaseURL();
    }

    protected final String getLocalImageRoot()
    {
        return localImageRoot;
    }

    protected final Charset getCharset()
    {
        return commandHandler.getCharset();
    }

    protected final EditorDocument getEditorDocument()
    {
        // Assumes the design pane's document is an EditorDocument; any other document type fails
        // the cast.
        return (EditorDocument)commandHandler.getEPane().getDesignPane().getDocument();
    }

    protected final Map<HTML.Tag, HTML.Attribute> getTagAttributeMap()
    {
        return tagAttributes;
    }

    /**
     * Builds the file name and error text row for a failed upload; nothing for a successful one.
     */
    private static Option toFailureRow(Pair<File, FileUploadResult> result)
    {
        // Each known error type maps to a localized description; invalid and not-found upload URLs
        // share one text, and an unlisted type leaves the description empty.
        if (isUploadFailure(result))
        {
            final FileUploadError error = result.second.getError();
            final String description;
            switch (error.getType())
            {
                case ERROR_TOO_LARGE:
                    description = Languages.getString(1907);
                    break;
                case ERROR_DUPLICATE_FILENAME:
                    description = Languages.getString(1908);
                    break;
                case ERROR_UNAUTHORISED:
                    description = Languages.getString(1909);
                    break;
                case ERROR_SOURCE_MISSING:
                    description = Languages.getString(1910);
                    break;
                case ERROR_INVALID_UPLOAD_URL:
                    description = Languages.getString(1911);
                    break;
                case ERROR_UPLOAD_URL_NOT_FOUND:
                    description = Languages.getString(1911);
                    break;
                case ERROR_UNSUPPORTED_MEDIA_TYPE:
                    description = Languages.getString(1914);
                    break;
                case ERROR_OTHER:
                    description = Languages.getString(1912);
                    break;
                default:
                    description = "";
                    break;
            }
            final String message = error.getMessage();
            // The server message follows a line break only when it is non-empty, e.g. an empty
            // message gives just "<html>" plus the description; a null message would fail here.
            final String text = "<html>" + description + (message.isEmpty() ? "" : "<br>" + message);
            // The row shows only the file's name, not its path.
            return Option.some(Pair.of(result.first.getName(), text));
        }
        return Option.none();
    }

    private static List toNameValuePairs(List arguments)
    {
        // Turns each string pair from the config into a NameValuePair for the HTTP post.
        return CollectionUtil.map(new Function() {
            public Object apply(Object item)
            {
                Pair argument = (Pair)item;
                return new NameValuePair((String)argument.first, (String)argument.second);
            }
        }, (Collection)arguments);
    }
}
