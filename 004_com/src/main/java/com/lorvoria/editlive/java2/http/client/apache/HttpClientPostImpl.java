/*
 * Builds the POST request that HttpClientImplBase.connect() sends, either as a multipart upload of
 * one file or as a form post of name/value pairs. The file constructor relies on the base
 * constructor to connect, while the pair constructor stores the pairs, charset and command first
 * and only then calls connect() itself. Each connect() attempt calls createMethod(), which builds
 * a fresh method from the current URL, installs it with setMethod() and then adds the configured
 * extra headers and parameters.
 */
package com.lorvoria.editlive.java2.http.client.apache;

import com.lorvoria.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.MultipartPostMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.http.manager.NameValuePair;
import com.lorvoria.editlive.java2.http.HttpUtils;
import com.lorvoria.editlive.util.core.URLUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class HttpClientPostImpl extends HttpClientImageUploadBase {

    private static final Log log = LogFactory.getLog(HttpClientPostImpl.class);
    /**
     * Held in a HashSet, so the pairs are not posted in the order of the constructor's array.
     */
    private final Set<NameValuePair> _nameValuePair = new HashSet<NameValuePair>();
    private String _charset;

    public HttpClientPostImpl(EditorCommandHandler edCommand, URL url, HttpClient client, File file) {
        super(edCommand, url, client, file);
    }

    public HttpClientPostImpl(EditorCommandHandler edCommand, URL url, HttpClient client,
            String charset, NameValuePair[] nameValuePairs ) {
        super(url, client);
        _nameValuePair.addAll(Arrays.asList(nameValuePairs));
        _charset = charset;
        _edCommand = edCommand;
        // Called only after the fields above are set, because connect() calls createMethod(),
        // which reads them.
        connect();
    }

    /**
     * 
     * {@inheritDoc}
     */
    protected void createMethod() {
        HttpMethod method;
        if (_file != null) {
            MultipartPostMethod multipartPost;
            try{
                multipartPost = new MultipartPostMethod(getURL().toString());
            }catch( IllegalArgumentException iae ){
                // If the raw URL string is rejected, the whole string is encoded and tried once
                // more; a second rejection propagates out of createMethod().
                multipartPost = new MultipartPostMethod(URLUtils.encode(getURL().toString()));
            }

            try {
                FilePart _part = createFilePart();

                multipartPost.addPart(_part);
                method = multipartPost;
            }catch (FileNotFoundException e) {
                log.error("Failed to find file to upload.", e);
                // Returning before setMethod() leaves no method for a first attempt, so connect()
                // aborts and nothing is uploaded.
                return;
            }
        }else{
            PostMethod post;
            try {
                post = new PostMethod(getURL().toString());
            }catch( IllegalArgumentException iae ){
                post = new PostMethod(URLUtils.encode(getURL().toString()));
            }
            if( _charset != null ){
                // Only added when a charset was given; it names that charset in the form content
                // type.
                post.addRequestHeader("Content-Type", "application/x-www-form-urlencoded; charset="+_charset);
            }
            
            for(NameValuePair nvp : _nameValuePair) {
                post.addParameter(new org.apache.commons.httpclient.NameValuePair(nvp.getName(), nvp.getValue()));
            }
            method = post;
        }
        // The library does not follow redirects; connect() handles 3xx responses itself by
        // updating the URL and calling createMethod() again, so the body is rebuilt for the new
        // target.
        method.setFollowRedirects(false);
        setMethod(method);
        // Must come after setMethod(), because addExtraData() adds its headers and post parameters
        // to getHttpMethod().
        addExtraData();
    }
    
    protected HttpMethod getMethod() {
        return _method;
    }

    /**
     * Creates the file part for the upload. The file was selected by the
     * user, so failing to find it is an error.
     *  
     * @throws FileNotFoundException
     */
    protected FilePart createFilePart() throws FileNotFoundException {
        String uploadFileName = HttpUtils.getUploadFieldName(_edCommand);

        /*
         * Specify no transfer encoding so FilePart does not add its own
         * encoding.
         */
        return new FilePart(uploadFileName, _file) {
            // Returning null declares no transfer encoding for the part, so the file bytes are
            // sent as they are.
            public String getTransferEncoding() {
                return null;
            }
        };
    }
}
