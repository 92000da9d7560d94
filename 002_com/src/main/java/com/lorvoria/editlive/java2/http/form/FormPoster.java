package com.lorvoria.editlive.java2.http.form;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.http.manager.NameValuePair;
import com.lorvoria.editlive.java2.http.request.HttpMethod;
import com.lorvoria.editlive.util.core.UrlUtils;
import com.lorvoria.editlive.util.text.StringConstants;
import com.lorvoria.h.combinators.Lists;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Function;
import com.lorvoria.fp.function.ThrowingFunction;
import com.lorvoria.fn.Cons;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Handles form posts for EditLive.
 *
 */
public class FormPoster extends AbstractHttpResponse {

    private static final Log log = LogFactory.getLog(FormPoster.class);

    private File file;
    private EditorCommandHandler handler;
    private List<NameValuePair> params;
    /**
     * Must not be null: getHeaderMap iterates it before opening the output stream.
     */
    private final List<NameValuePair> headers; // can be empty!
    /**
     * Empty for name-value posts; for file posts the file part comes first, then one part per
     * extra parameter in list order.
     */
    private final List<MultipartPart> parts;

    /**
     * Each extra parameter becomes a text/plain part with no file name, encoded and declared as
     * UTF-8.
     */
    private static final Function<NameValuePair, MultipartPart> pairPartMapper =
            new Function<NameValuePair, MultipartPart>() {
                public MultipartPart apply(NameValuePair nameValuePair) {
                    String name = nameValuePair.getName();
                    String value = nameValuePair.getValue();
                    Charset utf = StringConstants.UTF8;
                    return MultipartPart.create(name, ContentType.text_plain, Option2.NONE, Option2.some(utf), new RequestBodies.TextBody(value, utf));
                }
            };

    /**
     * Kept in a mutable field rather than called directly because getHeaderMap may replace it
     * while debug logging is on.
     */
    private ThrowingFunction<URLConnection, OutputStream, IOException> outputStreamOpener =
            new ThrowingFunction<URLConnection, OutputStream, IOException>() {
                public OutputStream apply(final URLConnection connection) throws IOException {
                    return connection.getOutputStream();
                }
            };

    /**
     * Creates a new simple form post Utility for posting the file <code>file</code> to <code>url</code>, using
     * the parameter name of <code>fileParam</code>.
     *
     * @param handler    Used to transfer the URL of any successfully uploaded to the editor.
     * @param url        The URL to post to.
     * @param file       The file to upload.
     * @param fileParam  The name of the parameter of the file upload parameter needed by the server.
     * @param headers    Extra (possibly empty) HTTP headers that should be attached to the request.
     * @param otherParams Other (possibly empty) parameters that should be sent.
     */
    public FormPoster(final EditorCommandHandler handler,
                      final URL url,
                      final File file,
                      final String fileParam,
                      final List<NameValuePair> headers,
                      List<NameValuePair> otherParams) {
        super(url);
        this.file = file;
        this.handler = handler;
        this.headers = headers;

        // The file part must stay at the head of the list; the extra parameters follow in their
        // given order.
        parts = Cons.prepend(MultipartPart.create(fileParam, ContentType.application_octet_stream, Option2.some(file.getName()), Option2.<Charset>none(), new RequestBodies.FileBody(file)), Lists.mapCollection(pairPartMapper, otherParams));

        // The post runs inside the constructor, so every field submit reads has to be assigned
        // before this call.
        submit();
    }

    /**
     * Create a new form posting Utility for posting the given list of name value pairs.
     *
     * @param handler Used to transfer the URL of any successfull upload into the editor.
     * @param url The URL to post to.
     * @param params Name-value pairs to be posted.
     * @param headers Extra HTTP headers that should be sent with the request.
     */
    public FormPoster(final EditorCommandHandler handler,
                      final URL url,
                      final List<NameValuePair> params,
                      final List<NameValuePair> headers) {
        super(url);
        this.handler = handler;
        this.params = params;
        this.headers = headers;
        // file stays null, which sends submit down the name-value branch; parts is unused on that
        // path.
        this.parts = Collections.emptyList();

        submit();
    }

    private void submit() {
        // The loop below runs only when a connection was opened, so nothing is posted otherwise.
        Option2<URLConnection> openConnection =
            HttpConnections.openConnection(url, HttpMethod.POST, Option2.<Date>none(), false, true);
        // Must come before the loop: the body works on the connection field, not the loop
        // variable.
        setConnection(openConnection);
        for (final URLConnection urlConnection : openConnection) {
            HttpConnections.logRequestHeaders(urlConnection);

            if (file != null) { // posting a file
                // Set before getHeaderMap opens the output stream, after which request properties
                // can no longer change. A caller header with the same name replaces these.
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=----------------314159265358979323846");
                connection.setRequestProperty("Accept", "application/octet-stream");
            }
            try {
                // Opening the stream also applies the caller's headers; no request property may be
                // set after this.
                final OutputStream out = getHeaderMap();
                if (file == null) { // posting a form with name-value pairs
                    List<NameValuePair> params = this.params;
                    StringBuilder content = new StringBuilder();
                    // Builds name=value pairs joined by '&'; only values are URL-encoded, names
                    // are written as given. An empty list posts an empty body.
                    Iterator<NameValuePair> it = params.iterator();
                    while (it.hasNext()) {
                        NameValuePair kvp = it.next();
                        content.append(kvp.getName()).append('=')
                                .append(UrlUtils.encode(kvp.getValue(), StringConstants.UTF8));
                        if (it.hasNext()) {
                            content.append('&');
                        }
                    }
                    String data = content.toString();
                    try {
                        out.write(data.getBytes());
                    } catch (IOException e) {
                        log.error("Could not write name/value pair data to "+ url, e);
                        // Already logged; the catch below skips reading the response but
                        // getResponseCode still runs.
                        throw new FormPostException();
                    } finally {
                        // Flushed and closed in the finally block so the stream is released even
                        // when the write fails; a close failure is only logged.
                        try {
                            out.flush();
                            out.close();
                        } catch (IOException e) {
                            log.warn("Failed to close input and output streams from '"+ String.valueOf(file) +"' to '"+ url +"'.", e);
                        }
                    }
                } else { // posting a file
                    MultipartWriter.writeMultipart(out, parts);
                }

                // get any returned data if available.
                inputStream = HttpConnections.getInputStreamOrError(connection, url).getOrNull();

                // initialise handlers for any returned image data
                HttpConnections.forwardImageUploadHeaders(connection, handler, url, this);
            } catch (FormPostException e) {
                // already logged
            }
            // Runs whether or not the body was written, because FormPostException is swallowed
            // above.
            getResponseCode();
        }
    }

    /**
     * Applies the caller's headers, then opens the output stream. An IOException is logged and
     * turned into FormPostException.
     */
    private OutputStream getHeaderMap() throws FormPostException {
        try {
            for (NameValuePair kvp : headers) {
                connection.setRequestProperty(kvp.getName(), kvp.getValue());
            }
            if (log.isDebugEnabled()) {
                log.debug("Output stream opened with oracle connection. HTTP request headers: " +
                        connection.getRequestProperties());

                // The replacement persists for this instance and happens only when debug logging
                // is on.
                outputStreamOpener = com.lorvoria.apache.commons.a.m.a(outputStreamOpener);
            }
            return outputStreamOpener.apply(connection);
        } catch (IOException e) {
            log.error("Failed to obtain output stream to write data to "+ url, e);
            throw new FormPostException();
        }
    }
}
