/*
 * Sends an HTTP POST, either as a multipart upload of one file or as form parameters, and the
 * request is sent as soon as an instance is constructed. createMethod builds the request on each
 * connect attempt and adds extra headers and parameters from the editor's XML configuration plus
 * headers from an image-upload callback. After the exchange, postExecute passes the response
 * headers and decoded body to that callback. With the String[][] constructor there is no editor
 * handler, so no configuration data is added and no callback runs.
 */
package com.lorvoria.editlive.java2.http;

import org.apache.commons.httpclient.Header;
import com.lorvoria.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.MultipartPostMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.custom.HTTPHeaders;
import com.lorvoria.editlive.java2.URLUtils;
import com.lorvoria.editlive.java2.xml.XMLConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class HttpClientPutImpl extends HttpClientImplBase implements HttpOperation {

    private static Log log = LogFactory.getLog(com.lorvoria.editlive.java2.http.HttpClientPutImpl.class);

    private EditorCommandHandler _edCommand;

    private File _file;

    /**
     * A HashSet, so form parameters are sent in hash order rather than insertion order.
     */
    private Set _nameValuePair = new HashSet();

    private String _charset;

    public HttpClientPutImpl(EditorCommandHandler edCommand, URL url, HttpClient client, File file) {
        super(url, client);
        _file = file;
        _edCommand = edCommand;
        connect();
    }

    /**
     * The charset, when given, is added to the Content-Type header of the form post.
     */
    public HttpClientPutImpl(EditorCommandHandler edCommand, URL url, HttpClient client, String name, String value,
            String charset) {
        super(url, client);
        _nameValuePair.add(new NameValuePair(name, value));
        _charset = charset;
        _edCommand = edCommand;
        connect();
    }

    public HttpClientPutImpl(URL url, HttpClient client, String[][] values) {
        super(url, client);

        // Each row must hold at least a name at index 0 and a value at index 1.
        for (int i = 0; i < values.length; i++)
            _nameValuePair.add(new NameValuePair(values[i][0], values[i][1]));

        connect();
    }

    /**
     * @see com.lorvoria.editlive.java2.http.HttpClientImplBase#createMethod()
     */
    protected void createMethod() {

        // Build the post method, which varies depending on whether we are
        // passing a file across or not.
        if (_file != null) {
            MultipartPostMethod post;
            try {
                // A URL string that the method rejects, such as one with unencoded spaces, is
                // retried after encoding with URLUtils.
                post = new MultipartPostMethod(getURL().toString());
            } catch (IllegalArgumentException e) {
                post = new MultipartPostMethod(URLUtils.encode(getURL().toString()));
            }

            try {
                // The anonymous subclass returns no transfer encoding, so the file part is sent
                // without that header.
                FilePart part = new FilePart("image", _file) {
                    public String getTransferEncoding() {
                        return null;
                    }
                };

                post.addPart(part);
            } catch (FileNotFoundException e) {
                log.error("Failed to find file to upload.", e);
                // Returning before setMethod leaves no method to send; on a first attempt connect
                // then aborts.
                return;
            }

            setMethod(post);
        } else {

            PostMethod post;
            try {
                post = new PostMethod(getURL().toString());
            } catch (IllegalArgumentException e) {
                post = new PostMethod(URLUtils.encode(getURL().toString()));
            }

            if (_charset != null) {
                post.addRequestHeader("Content-Type", "application/x-www-form-urlencoded; charset=" + _charset);
            }

            Iterator i = _nameValuePair.iterator();

            while (i.hasNext()) {
                Object o = i.next();

                if (o instanceof NameValuePair)
                    post.addParameter((NameValuePair) o);
            }

            setMethod(post);
        }

        // Settings from the general upload list are applied first, then those from the
        // image-upload list, to the same method.
        if (_edCommand != null) {
            XMLConfig config = _edCommand.getConfig();

            Vector vList = config.getList("mediasettings.httpUpload");
            addExtraData(getHttpMethod(), vList);

            vList = config.getList("mediasettings.images.httpImageUpload");
            addExtraData(getHttpMethod(), vList);
        }

        // Callback headers apply only to file uploads; each entry is a name/value pair at index 0
        // and 1.
        if (_file != null && _edCommand != null && _edCommand.getImageUploadHttpRequestCallback() != null) {
            List l = _edCommand.getImageUploadHttpRequestCallback().getRequestHeaders(_file.getPath()).getHeaders();

            for(Iterator i = l.iterator(); i.hasNext(); ){
                String[] s = (String[]) i.next();
                getHttpMethod().addRequestHeader(s[0], s[1]);
            }
        }
    }

    protected void postExecute() {
        super.postExecute();

        // postExecute is called only when connect ends by break, so this handler runs after a
        // success, a 304, or an error response.
        if (_edCommand != null && _edCommand.getImageUploadHttpRequestCallback() != null) {
            HTTPHeaders headers = new HTTPHeaders();
            Header[] respHeaders = getHttpMethod().getResponseHeaders();

            for (int i = 0; i < respHeaders.length; i++)
                headers.addRequestHeader(respHeaders[i].getName(), respHeaders[i].getValue());

            try {
                // getByteArray replaces the stream with an in-memory copy, so the body stays
                // readable through getInputStream after the callback has seen it.
                byte[] bytes = getByteArray();
                String response = null;

                if (bytes != null) {
                    String charset = getCharset();
                    try {
                        response = new String(bytes, charset);
                    } catch (UnsupportedEncodingException e) {
                        // A charset name Java does not recognise falls back to the platform
                        // default encoding.
                        response = new String(bytes);
                    }
                    _edCommand.getImageUploadHttpRequestCallback().setResponse(headers, response);
                }
            } catch (IOException e) {
                log.error("Failed to retrieve body content.", e);
            }

        }
    }

    /**
     * Each list element is a Hashtable whose XMLID, name and data keys are matched without regard
     * to case. For example, XMLID httpPostData, name folder and data images add the parameter
     * folder=images. An httpUploadData entry becomes a request header instead.
     */
    private void addExtraData(HttpMethod post, Vector vList) {
        for (int i = 0; i < vList.size(); i++) {
            Hashtable h = (Hashtable) vList.elementAt(i);
            String XMLID = null;
            String name = null;
            String data = null;

            for (Enumeration e = h.keys(); e.hasMoreElements();) {
                Object o = e.nextElement();
                if (o.toString().equalsIgnoreCase("XMLID"))
                    XMLID = h.get(o).toString();
                else if (o.toString().equalsIgnoreCase("name"))
                    name = h.get(o).toString();
                else if (o.toString().equalsIgnoreCase("data"))
                    data = h.get(o).toString();
            }

            // Entries with an empty or missing name, or with missing data, are skipped and only
            // logged.
            if (XMLID != null && XMLID.equalsIgnoreCase("httpUploadData") && (name != null && data != null) && !name.equals(""))
                post.addRequestHeader(name, data);
            else if (XMLID != null && XMLID.equalsIgnoreCase("httpPostData") && (name != null && data != null) && !name.equals("")) {
                if (post instanceof PostMethod)
                    ((PostMethod) post).addParameter(name, data);
                else if (post instanceof MultipartPostMethod)
                    ((MultipartPostMethod) post).addParameter(name, data);
                else
                    log.debug("Unsupported post type: " + post.getClass());
            } else
                log.debug("Unknown child type: " + XMLID);
        }
    }

}
